package com.velvera.base.net;

import com.google.gson.Gson;
import com.solrenor.lib.http.GsonMgr;

/**
 * The app's one Gson, shared with the lib's GsonMgr.
 */
public class GsonManager {

    public static Gson getGson() {
        // Whatever GsonMgr holds; its configuration applies here too.
        return GsonMgr.getGson();
    }
}
