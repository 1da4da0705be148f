// Stand-in for AgentWeb's com.just.agentweb.WebViewClient: an android.webkit.WebViewClient that
// reports main-frame errors to its AgentWeb and keeps other apps' links inside when disallowed.
package com.just.agentweb;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb agentWeb;

    @Override
    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        agentWeb.showError(false);
    }

    /** The framework calls this form for main-frame errors only. */
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        agentWeb.showError(true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        return agentWeb.disallowOtherPages && !"http".equals(scheme) && !"https".equals(scheme);
    }
}
