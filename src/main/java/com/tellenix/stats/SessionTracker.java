/*
 * Counts sessions and sums their length in StatisticsUtil's preference store. start must precede
 * stop, and a startTime of 0 means no session is open.
 */
package com.tellenix.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellenix.util.StatisticsUtil;

/**
 * 使用时长统计，记录在本地：会话次数与累计毫秒数
 */
public class SessionTracker {

    private static long startTime;

    public static void start(Context context) {
        startTime = System.currentTimeMillis();
        SharedPreferences store = StatisticsUtil.getStore(context);
        store.edit().putInt("SessionCount", store.getInt("SessionCount", 0) + 1).apply();
    }

    public static void stop(Context context) {
        // A stop without a start, or a second stop, adds nothing. For example, a start at 1000 and
        // a stop at 61000 add 60000 ms, then the timer resets to 0.
        if (startTime == 0) {
            return;
        }
        SharedPreferences store = StatisticsUtil.getStore(context);
        long used = System.currentTimeMillis() - startTime;
        store.edit().putLong("SessionTime", store.getLong("SessionTime", 0) + used).apply();
        startTime = 0;
    }
}
