// Stand-in for the AgentWeb 4.x library (com.just.agentweb): hands on to android.webkit.WebView.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AgentWeb {
    private final WebView webView;
    private final FrameLayout frame;
    private final View errorView;
    private final IAgentWebSettings settings;
    final boolean disallowOtherPages;

    /**
     * AgentWeb builds its own WebView, settings and clients when none are given. This stub does
     * not: setWebView, setAgentWebWebSettings and setWebViewClient must all be called before
     * createAgentWeb, or this constructor throws a NullPointerException.
     */
    private AgentWeb(Builder b) {
        webView = b.webView;
        errorView = b.errorView;
        settings = b.settings;
        disallowOtherPages = b.openOtherPageWays == DefaultWebClient.OpenOtherPageWays.DISALLOW;
        frame = new FrameLayout(b.activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        b.parent.addView(frame, b.index, b.layoutParams);
        settings.toSetting(webView);
        b.webViewClient.agentWeb = this;
        webView.setWebViewClient(b.webViewClient);
        webView.setWebChromeClient(b.webChromeClient);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public IAgentWebSettings getAgentWebSettings() {
        return settings;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader();
    }

    /** Shows the error view over the page (main-frame error) or hides it again (new load). */
    void showError(boolean show) {
        if (errorView == null) return;
        if (show && errorView.getParent() != frame) {
            if (errorView.getParent() != null) ((ViewGroup) errorView.getParent()).removeView(errorView);
            frame.addView(errorView, new FrameLayout.LayoutParams(-1, -1));
        }
        errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        webView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    public class JsInterfaceHolder {
        @SuppressLint("JavascriptInterface")
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }

        public void reload() {
            webView.reload();
        }
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private int index;
        private ViewGroup.LayoutParams layoutParams;
        private WebView webView;
        private IAgentWebSettings settings;
        private View errorView;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private AgentWeb agentWeb;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams lp) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = lp;
            return this;
        }

        /** This stand-in draws no progress indicator, so there is nothing to close. */
        public Builder closeIndicator() {
            return this;
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder setMainFrameErrorView(View errorView) {
            this.errorView = errorView;
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.openOtherPageWays = ways;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        public Builder createAgentWeb() {
            agentWeb = new AgentWeb(this);
            return this;
        }

        public AgentWeb get() {
            return agentWeb;
        }
    }
}
