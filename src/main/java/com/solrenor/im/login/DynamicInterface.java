/*
 * Bridge object handed to a WebView so page JavaScript can pass a string to native code, which
 * forwards it unchanged to the callback given at construction.
 */
package com.solrenor.im.login;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;

public class DynamicInterface {

    private DynamicJsInterfaceCallback interfaceCallBack;
    private Context context;
    private AgentWeb agent;

    public DynamicInterface(AgentWeb ag, Context ctx, DynamicJsInterfaceCallback icb) {
        agent = ag;
        context = ctx;
        interfaceCallBack = icb;
    }

    /**
     * 功能：JS中的功能实现
     */
    @JavascriptInterface
    public void jsToOcWithPrams(String message) {
        // Called on a WebView background thread rather than the main thread, so the callback must
        // move any UI work itself.
        interfaceCallBack.jsToOcWithPrams(message);
    }
}
