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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.HttpApiServer;

/** J4: the human-check page in a WebView, its JS bridge, and the error view with refresh. */
@RunWith(RobolectricTestRunner.class)
public class DynamicUtilsTest {

    @Test
    public void loadsThePageAndPassesTheBridgeCallToTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        HttpApiServer api = HttpApiServer.start(0, 0);
        // The page URL is HOST plus /download/JStoOC.html, so HOST points at the local server.
        IMApp.INSTANCE.setHOST("http://127.0.0.1:" + api.getPort());
        String[] got = new String[1];

        DynamicUtils.loadUrl(activity, container, response -> got[0] = response);

        // loadUrl adds one FrameLayout to the container: child 0 is the WebView, child 1 the error
        // view.
        WebView webView = (WebView) ((FrameLayout) container.getChildAt(0)).getChildAt(0);
        ShadowWebView web = shadowOf(webView);
        assertEquals("http://127.0.0.1:" + api.getPort() + "/download/JStoOC.html", web.getLastLoadedUrl());
        String page;
        // The page is read before the server stops; the bridge step below needs its values.
        try (InputStream in = new URL(web.getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            api.stop();
        }
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getMediaPlaybackRequiresUserGesture());

        // The page callback is invoked by hand; finishing must inject script that touches t_mask.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertTrue(web.getLastEvaluatedJavascript().contains("t_mask"));

        // The page's button calls android.jsToOcWithPrams(v) with its values, on the bridge thread.
        Matcher values = Pattern.compile("var v = '([^']+)'").matcher(page);
        assertTrue(values.find() && page.contains("android.jsToOcWithPrams(v)") && page.contains("id=\"t_mask\""));
        DynamicInterface bridge = (DynamicInterface) web.getJavascriptInterface("android");
        // The bridge is called off the main thread, as WebView does; the listener runs only after
        // the main looper is idled.
        Thread t = new Thread(() -> bridge.jsToOcWithPrams(values.group(1)));
        t.start();
        t.join();
        // Nothing reaches the listener until the main looper runs.
        assertNull(got[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(values.group(1), got[0]);
        System.out.println("human check: loaded " + web.getLastLoadedUrl() + ", bridge call -> onValidResponse " + got[0]);

        // A main-frame error shows the error view; its refresh reloads the page.
        web.getWebViewClient().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", web.getLastLoadedUrl());
        // The error view is the FrameLayout's second child.
        View error = ((FrameLayout) container.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(activity.getString(R.string.tip_webview_error),
                ((TextView) error.findViewById(R.id.tv_tip)).getText().toString());
        error.findViewById(R.id.rrl_refresh).performClick();
        // Refresh reloads the page once rather than loading a new URL.
        assertEquals(1, web.getReloadInvocations());
        // The reload starting hides the error view and shows the WebView again.
        web.getWebViewClient().onPageStarted(webView, web.getLastLoadedUrl(), null);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A second screen's page fails too: it shows an error view of its own, the first keeps its own.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout other = new LinearLayout(second);
        // A null listener is accepted.
        DynamicUtils.loadUrl(second, other, null);
        WebView otherWeb = (WebView) ((FrameLayout) other.getChildAt(0)).getChildAt(0);
        shadowOf(otherWeb).getWebViewClient().onReceivedError(otherWeb, -2, "net::ERR_CONNECTION_REFUSED", web.getLastLoadedUrl());
        // Each screen's error view is built with its own context, and the first stays in its own
        // frame.
        assertEquals(second, ((FrameLayout) other.getChildAt(0)).getChildAt(1).getContext());
        assertEquals(container.getChildAt(0), error.getParent());
    }
}
