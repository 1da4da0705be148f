/*
 * Shows a remote page inside a given LinearLayout and delivers strings the page sends back.
 * loadUrl inflates a WebView, wraps it in an AgentWeb filling the container, and registers a
 * bridge object named "android". Each bridge message is logged and then handed to the listener on
 * the UI thread. On a main-frame load error, AgentWeb shows an error view whose refresh control
 * reloads through the static agentWeb. Because of this, refresh does nothing until loadUrl has run
 * at least once.
 */
package com.solrenor.im.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;
import com.solrenor.im.IMApp;
import com.solrenor.lib.BackgroundTasks;
import com.solrenor.lib.widget.AgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.velvera.base.activity.SslErrorWebViewClient;

/**
 * Holds one shared AgentWeb in a static field, so only the most recent page is reloaded by the
 * refresh button.
 */
public class DynamicUtils {

    /**
     * Null until the first loadUrl; each later call overwrites it with the newest instance.
     */
    private static AgentWeb agentWeb;

    public static void loadUrl(Activity activity, LinearLayout llContainer, final DynamicListener listener) {
        // The cast assumes the root of layout_dynamic_web is a WebView.
        final WebView webView = getWebView(activity);
        webView.setBackgroundColor(ColorUtils.getColor(R.color.transparent));
        // Index 0 inserts the web view as the first child of llContainer, sized MATCH_PARENT in
        // both directions.
        agentWeb = AgentWeb.with(activity)
                .setAgentWebParent(llContainer, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .setWebView(webView).setAgentWebWebSettings(new AgentWebSettings(activity))
                .setMainFrameErrorView(getEmptyView(activity))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .setWebViewClient(new SslErrorWebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Runs after every finished load and makes the page's t_mask element
                        // transparent; with a null result callback, any script error stays inside
                        // the page.
                        webView.evaluateJavascript("document.getElementById('t_mask').style.backgroundColor = 'rgba(0, 0, 0, 0)';", null);
                    }
                })
                .setWebChromeClient(new WebChromeClient() {})
                .createAgentWeb().get();

        //支持播放自动音乐
        agentWeb.getAgentWebSettings().getWebSettings().setMediaPlaybackRequiresUserGesture(false);
        // Registered before loadUrl below so the first page load already exposes
        // window.android.jsToOcWithPrams.
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new DynamicInterface(agentWeb, activity, new DynamicJsInterfaceCallback() {
            @Override
            public void jsToOcWithPrams(String message) {
                // The bridge runs off the main thread, so delivery is posted to the UI thread;
                // with a null listener the message is only logged.
                Log.i("Dynamic", message);BackgroundTasks.getInstance().runOnUiThread(() -> {
                    if (listener != null){
                        listener.onValidResponse(message);
                    }
                });
            }
        }));


        String url = IMApp.INSTANCE.getHOST() + "/download/JStoOC.html";
        agentWeb.getUrlLoader().loadUrl(url);
    }

    public static WebView getWebView(Context context) {
        return (WebView) View.inflate(context, R.layout.layout_dynamic_web, null);
    }

    /**
     * Inflates a new error view for each call, bound to the Context passed in, since a view can
     * only be attached to one parent at a time.
     */
    public static View getEmptyView(Context context) {
        // Inflated with a null parent because AgentWeb attaches this view itself.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_fr_no_data_refresh, null);
        emptyView.findViewById(R.id.iv_empty).setVisibility(View.VISIBLE);
        ((TextView) emptyView.findViewById(R.id.tv_tip)).setText(R.string.tip_webview_error);
        emptyView.findViewById(R.id.rrl_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the most recent AgentWeb, even if this view came from an earlier loadUrl
                // call.
                refresh();
            }
        });
        return emptyView;
    }

    private static void refresh() {
        // Guards clicks that arrive before any loadUrl has set the field.
        if (agentWeb != null) {
            agentWeb.getUrlLoader().reload();
        }
    }
}
