package com.solrenor.lib.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.just.agentweb.IAgentWebSettings;

/**
 * WebView settings for the app's pages: scripts and DOM storage on, since the pages talk to the
 * app through a JavaScript bridge.
 */
public class AgentWebSettings implements IAgentWebSettings {
    private WebSettings webSettings;

    /**
     * The activity argument is not kept.
     */
    public AgentWebSettings(Activity activity) {
    }

    /**
     * Scripts are on deliberately, because the pages use the JavaScript bridge.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        // getWebSettings returns null until toSetting has run on a WebView.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        return this;
    }

    @Override
    public WebSettings getWebSettings() {
        return webSettings;
    }
}
