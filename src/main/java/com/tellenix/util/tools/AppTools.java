/*
 * Stores the application context in a static field, either from AppUtil or from a context passed
 * in.
 */
package com.tellenix.util.tools;

import android.content.Context;

import com.tellenix.util.AppUtil;

/**
 * Keeps the application context for code that runs without one.
 */
public class AppTools {

    private static Context appContext;

    public static void init() {
        // AppUtil.getContext() is null before the application exists, and then
        // getApplicationContext() below throws, so init must run after that.
        initWithContext(AppUtil.getContext());
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }
}
