/*
 * Static wrappers over android.util.Log. Each method replaces a null tag with the library's
 * default before it writes, and logException writes the exception's full stack trace at error
 * level.
 */
package com.oblelio.mediaplayer.util;

import android.util.Log;

/**
 * android.util.Log for the player library; a null tag means the library's tag.
 */
public class LogUtils {
    private static final String TAG = "CCVideo";

    private static String tag(String tag) {
        return tag == null ? TAG : tag;
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void logException(String tag, Exception e) {
        Log.e(tag(tag), Log.getStackTraceString(e));
    }
}
