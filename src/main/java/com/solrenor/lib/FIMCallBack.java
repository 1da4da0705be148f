/*
 * Reports success, or failure with an error code and message.
 */
package com.solrenor.lib;

public interface FIMCallBack {
    void onSuccess();

    void onError(int errorCode, String errorMsg);
}
