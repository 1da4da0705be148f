/*
 * Static app-wide state, set up once by init(Application), which must run before the getters
 * because they read the fields it fills. init keeps the application context and loads or creates a
 * lasting device id. It also reads the app's version name and counts started activities through
 * lifecycle callbacks. createKey and createChatKey derive a private chat key from two uids.
 */
package com.solrenor.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.solrenor.lib.data.UserData;
import com.solrenor.lib.utils.Config;

import java.util.UUID;

/** App-wide facade: context, device id, version, chat keys and whether the app is in front. */
public class FUIKit {
    private static Context context;
    private static String uniqueId;
    private static String version;
    private static int activityAmount;

    public static void init(Application app) {
        context = app.getApplicationContext();
        BackgroundTasks.getInstance();
        uniqueId = Config.getString("UNIQUE_ID");
        // The id is generated once and stored in Config, so it stays the same across launches
        // while that storage lasts.
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
            Config.putString("UNIQUE_ID", uniqueId);
        }
        try {
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A missing package or versionName falls back to "1.0".
        if (version == null) version = "1.0";
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Start and stop come in pairs, so the count is the number of started activities; the
            // lifecycle callbacks arrive on the main thread.
            @Override public void onActivityStarted(Activity a) { activityAmount++; }
            @Override public void onActivityStopped(Activity a) { activityAmount--; }
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static String getString(int resId) {
        // Fails with a NullPointerException if init has not run, since context is still null.
        return context.getString(resId);
    }

    public static String getUniqueId() {
        return uniqueId;
    }

    public static String getVersion() {
        return version;
    }

    /** Private chat key between uid and the current user. */
    public static long createKey(long uid) {
        // Reads the logged-in uid from UserData, so it depends on a login having set it.
        return createChatKey(uid, UserData.INSTANCE.getUid());
    }

    /** (smaller uid << 32) + larger uid; FIMUtils.getOtherId is its inverse. */
    public static long createChatKey(long a, long b) {
        // Argument order does not matter: a=5, b=3 gives (3 << 32) + 5 = 12884901893 either way;
        // the larger uid must fit in 32 bits to keep the halves apart.
        return (Math.min(a, b) << 32) + Math.max(a, b);
    }

    /** Started activities; 0 means the app is in the background. */
    public static int getActivityAmount() {
        return activityAmount;
    }
}
