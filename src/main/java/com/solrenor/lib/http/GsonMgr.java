/*
 * Shares one Gson instance, created once at class load, through getGson.
 */
package com.solrenor.lib.http;

import com.google.gson.Gson;

public class GsonMgr {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
