package com.solrenor.im.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.R;
import com.solrenor.im.IMApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** J4: the human-check page in a WebView, its JS bridge, and the error view with refresh. */
@RunWith(RobolectricTestRunner.class)
public class DynamicUtilsTest {

    @Test
    public void loadsThePageAndPassesTheBridgeCallToTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        IMApp.INSTANCE.setHOST("http://127.0.0.1:18080");
        String[] got = new String[1];

        DynamicUtils.loadUrl(activity, container, response -> got[0] = response);

        WebView webView = (WebView) ((FrameLayout) container.getChildAt(0)).getChildAt(0);
        ShadowWebView web = shadowOf(webView);
        assertEquals("http://127.0.0.1:18080/download/JStoOC.html", web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getMediaPlaybackRequiresUserGesture());

        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertTrue(web.getLastEvaluatedJavascript().contains("t_mask"));

        // The page calls android.jsToOcWithPrams on the bridge thread.
        DynamicInterface bridge = (DynamicInterface) web.getJavascriptInterface("android");
        Thread t = new Thread(() -> bridge.jsToOcWithPrams("{\"ticket\":\"t-1\",\"randstr\":\"r-1\"}"));
        t.start();
        t.join();
        assertNull(got[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"ticket\":\"t-1\",\"randstr\":\"r-1\"}", got[0]);

        // A main-frame error shows the error view; its refresh reloads the page.
        web.getWebViewClient().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", web.getLastLoadedUrl());
        View error = ((FrameLayout) container.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(activity.getString(R.string.tip_webview_error),
                ((TextView) error.findViewById(R.id.tv_tip)).getText().toString());
        error.findViewById(R.id.rrl_refresh).performClick();
        assertEquals(1, web.getReloadInvocations());
        web.getWebViewClient().onPageStarted(webView, web.getLastLoadedUrl(), null);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
