/*
 * Static hooks that each log one named statistics event, AppStart or AppStop, with an empty
 * parameter map through StatisticsUtil.
 */
package com.tellenix.stats;

import android.content.Context;

import com.tellenix.util.StatisticsUtil;

import java.util.HashMap;

/**
 * 应用启动、退出事件，记录在本地
 */
public class AppEventTracker {

    public static void start(Context context) {
        StatisticsUtil.onEvent("AppStart", new HashMap<String, String>());
    }

    public static void stop(Context context) {
        StatisticsUtil.onEvent("AppStop", new HashMap<String, String>());
    }
}
