/*
 * Counts events locally in private "Statistics" preferences: each call adds one to the event id's
 * counter and one to a counter for each of its attribute pairs.
 */
package com.tellenix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 统计：事件只记录在本地，按事件id计数
 */
public class StatisticsUtil {

    public static SharedPreferences getStore(Context context) {
        return context.getSharedPreferences("Statistics", Context.MODE_PRIVATE);
    }

    /**
     * Counts the event under its id; each attribute is counted as id.key=value.
     */
    public static void onEvent(String eventId, Map<String, String> attributes) {
        SharedPreferences store = getStore(AppUtil.getContext());
        SharedPreferences.Editor editor = store.edit().putInt(eventId, store.getInt(eventId, 0) + 1);
        // attributes must not be null; pass an empty map for an event without attributes.
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            // For example, event "play" with {quality=hd} increments both "play" and
            // "play.quality=hd".
            String key = eventId + "." + e.getKey() + "=" + e.getValue();
            editor.putInt(key, store.getInt(key, 0) + 1);
        }
        editor.apply();
    }
}
