package com.velvera.base.util;

import android.content.Context;

import com.solrenor.lib.FUIKit;

/**
 * Static access to the application context; the lib's FUIKit holds it.
 */
public class App {

    public static Context getApplicationContext() {
        // This holds a context only once FUIKit.init has run, which LiveApplication does first.
        return FUIKit.getApplicationContext();
    }
}
