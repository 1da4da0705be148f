/*
 * Writes info-level messages to the Android log under the given tag.
 */
package com.solrenor.lib;

import android.util.Log;

public class FIMLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
