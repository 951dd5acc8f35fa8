/*
 * Updates launch bookkeeping in preferences and can start the background service; only the date
 * write is deferred.
 */
package com.tellenix.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tellenix.service.EverStarService;
import com.tellenix.util.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App settings at main-screen start: counts the launch ("AppLaunchCount") and stores today as
 * "LastLauncherData" (yyyy-MM-dd). The date is stored after the caller's current main-thread
 * work, so checks that run right after init still see the previous launch's date.
 */
public class StartupHelper {

    /**
     * @param startBackgroundTasks true: also starts EverStarService with AppStart
     */
    public static void init(Context context, boolean startBackgroundTasks) {
        // Example: a first launch reads the default 0 and stores 1, so the stored count equals the
        // number of init calls.
        int launchCount = PreferenceHelper.get("AppLaunchCount", 0);
        PreferenceHelper.put("AppLaunchCount", launchCount + 1);
        // Posting instead of writing now keeps the previous date readable until the current
        // main-thread message ends; SimpleDateFormat uses the device's default time zone.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PreferenceHelper.put("LastLauncherData", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            }
        });
        if (startBackgroundTasks) {
            EverStarService.start(context, EverStarService.ServiceAction.AppStart);
        }
    }
}
