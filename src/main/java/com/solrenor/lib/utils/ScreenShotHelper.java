/*
 * Reports screenshots through one shared helper. The first call to setScreenShotListener registers
 * a MediaStore image observer that is called back on the main thread. Each change notice queries
 * the changed image's name and path. The listener field is read at every notice, so setting a new
 * listener redirects later reports without registering another observer.
 */
package com.solrenor.lib.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.solrenor.lib.FUIKit;

/** Watches the image store and reports new pictures whose name or path says "screenshot". */
public class ScreenShotHelper {
    public interface OnScreenShotListener {
        void onShot(String path);
    }

    private static ScreenShotHelper instance;
    private OnScreenShotListener listener;
    private Context watched;

    public static synchronized ScreenShotHelper get() {
        if (instance == null) instance = new ScreenShotHelper();
        return instance;
    }

    /** Starts watching the app's image store on first use; the last listener set gets the reports. */
    public void setScreenShotListener(OnScreenShotListener listener) {
        this.listener = listener;
        // Registers only once for each application context, so a second screen calling this only
        // swaps the listener.
        if (watched == FUIKit.getApplicationContext()) return;
        watched = FUIKit.getApplicationContext();
        watched.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        check(uri);
                    }
                });
    }

    private void check(Uri uri) {
        // Notices that carry no Uri, or that arrive while no listener is set, are ignored.
        if (uri == null || listener == null) return;
        String[] columns = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        try (Cursor c = FUIKit.getApplicationContext().getContentResolver().query(uri, columns, null, null, null)) {
            if (c == null || !c.moveToFirst()) return;
            // Joining the name and the path lets a match in either one count; the match ignores
            // case, and the listener gets only the path.
            String name = c.getString(0) + " " + c.getString(1);
            if (name.toLowerCase().contains("screenshot")) listener.onShot(c.getString(1));
        } catch (RuntimeException ignored) {
        }
    }
}
