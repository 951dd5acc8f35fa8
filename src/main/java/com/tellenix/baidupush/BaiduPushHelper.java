/*
 * Keeps a push channel id for each install in the private "Push" preferences. A random UUID is
 * written only when no id is stored yet, while the registration time is overwritten on every call.
 * Both values are saved by a single asynchronous apply.
 */
package com.tellenix.baidupush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 推送注册：记录在本地，一个设备一个channelId，并记下最近的注册时间
 */
public class BaiduPushHelper {

    public static void register(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("ChannelId")) {
            editor.putString("ChannelId", UUID.randomUUID().toString());
        }
        editor.putLong("RegisterTime", System.currentTimeMillis()).apply();
    }
}
