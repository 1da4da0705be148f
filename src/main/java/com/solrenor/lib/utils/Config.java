/*
 * Wraps the private SharedPreferences file fim_config of the application context: strings are
 * stored as they are, and objects are stored as Gson JSON strings under the same keys.
 */
package com.solrenor.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrenor.lib.FUIKit;
import com.solrenor.lib.http.GsonMgr;

/** Small settings kept in SharedPreferences; objects are stored as JSON. */
public class Config {
    private static SharedPreferences prefs() {
        return FUIKit.getApplicationContext().getSharedPreferences("fim_config", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply() writes to disk in the background, but the next read already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // A key that was never set reads as an empty string, not null.
        return prefs().getString(key, "");
    }

    /** A null value removes the key. */
    public static void putObject(String key, Object value) {
        if (value == null) prefs().edit().remove(key).apply();
        else putString(key, GsonMgr.getGson().toJson(value));
    }

    public static <T> T getObject(String key, Class<T> cls) {
        // A missing key and JSON that Gson cannot turn into cls both give null.
        String json = prefs().getString(key, null);
        if (json == null) return null;
        try {
            return GsonMgr.getGson().fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
