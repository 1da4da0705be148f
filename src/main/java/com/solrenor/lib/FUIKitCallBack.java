/*
 * Reports a result object on success, or the module, code and message on failure.
 */
package com.solrenor.lib;

public interface FUIKitCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
