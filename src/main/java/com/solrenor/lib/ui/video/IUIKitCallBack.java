package com.solrenor.lib.ui.video;

/**
 * There is no failure method; every history load ends in onSuccess.
 */
public interface IUIKitCallBack {
    /** data: the ChatProvider after a page was loaded, or null when there is no more history. */
    void onSuccess(Object data);
}
