/*
 * WebView client that stops any page whose certificate check fails.
 */
package com.velvera.base.activity;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.just.agentweb.WebViewClient;

/**
 * Refuses pages whose certificate fails the check.
 */
public class SslErrorWebViewClient extends WebViewClient {

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling refuses the certificate, so the page is not loaded.
        handler.cancel();
    }
}
