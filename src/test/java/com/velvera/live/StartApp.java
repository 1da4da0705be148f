/*
 * Wires the app to local servers before its first screen runs. The IM server starts on a free port
 * and the HTTP API server is given that port. A demo login is registered and IMApp's host is
 * pointed at the API. Only then is the launcher activity built from the package's launch intent,
 * laid out at 1080x1920 and drawn to a PNG, after which both servers are stopped.
 */
package com.velvera.live;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solrenor.im.IMApp;
import com.solrenor.lib.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.Directory;
import standin.HttpApiServer;
import standin.ImServer;

/**
 * The README's start: the stand-in servers on 127.0.0.1, then the app under Robolectric (its
 * Application, then the launcher); a picture of the launcher screen goes to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; getPort reports the one chosen, and the API
        // server is handed it on the next line.
        ImServer im = ImServer.start(0);
        HttpApiServer api = HttpApiServer.start(0, im.getPort());
        // Registers the demo01 account with its password hashed by Global.md5, not in plain text.
        Directory.get().add("demo01", Global.md5("demo123"), "Demo");
        // Set before the launcher activity is built, so requests made while it starts go to the
        // local API server.
        IMApp.INSTANCE.setHOST("http://127.0.0.1:" + api.getPort());
        System.out.println("IM server on 127.0.0.1:" + im.getPort() + ", HTTP API on " + IMApp.INSTANCE.getHOST());

        Application app = RuntimeEnvironment.getApplication();
        // The launcher is found through the manifest's launch intent rather than named, so the
        // test follows whichever activity is marked as launcher; if none is, this is null and the
        // next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the screen is in its
        // shown state before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        // Measured and laid out at exactly 1080x1920 so the view matches the bitmap below; NATIVE
        // graphics mode makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Resolved against the working directory, so target/ must already exist or
        // FileOutputStream throws.
        File file = new File(System.getProperty("user.dir"), "target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName()
                + "; picture of the launcher screen: " + file.getAbsolutePath());
        api.stop();
        im.stop();
    }
}
