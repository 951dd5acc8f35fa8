/*
 * Thin wrappers over android.util.Log. Class-based overloads use the class's simple name as the
 * tag, errors are logged with their full stack trace, and messages go through String.valueOf, so a
 * null message is logged as "null". The remaining methods are aliases that forward to these.
 */
package com.tellenix.util;

import android.util.Log;

/**
 * 日志，写到android.util.Log
 */
public class LogUtil {

    public static void error(String tag, Throwable e) {
        // getStackTraceString includes the causes, so the whole chain is written in one log entry.
        Log.e(tag, Log.getStackTraceString(e));
    }

    public static void error(Class<?> c, Throwable e) {
        error(c.getSimpleName(), e);
    }

    public static void printException(String tag, Exception e) {
        error(tag, e);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(Class<?> c, String msg) {
        debug(c.getSimpleName(), msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logClass(Class<?> c, String msg) {
        info(c.getSimpleName(), msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }
}
