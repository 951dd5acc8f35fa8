/*
 * Empties the app's static singletons, the default EventBus and Butterknife's click flag by
 * reflection, then runs the app's own onCreate. Each listed class must keep its singleton in a
 * static field named instance. A missing class or field makes every test fail at start-up with
 * IllegalStateException.
 */
package com.tellenix.testing;

import com.tellenix.global.EverStarApplication;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app as the tests run it: Robolectric makes a new Application for every test, so the singletons that the
 * previous test's Application filled are emptied first (and Butterknife's clicks enabled again); then the app's own
 * onCreate runs.
 */
public class TestApp extends EverStarApplication {

    /**
     * A singleton left off this list keeps the previous test's state.
     */
    private static final String[] SINGLETONS = {
            "com.tellenix.util.DataRequester", "com.tellenix.global.UserInfo",
            "com.tellenix.video.database.VideoDBHelper", "com.tellenix.video.database.VideoDBManager",
            "com.tellenix.video.cache.DownloadInfoStore", "com.tellenix.video.cache.VideoCacheManager",
            "com.tellenix.video.cache.VideoInfoCache", "com.tellenix.video.download.VideoDownloadManager"};

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With the default set to null, getDefault builds a new bus without the subscribers of
            // earlier tests.
            bus.set(null, null);
            // Butterknife's click debounce is one static flag, switched back on by a post from the clicked view.
            Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Runs last, so the app's own start-up refills the emptied singletons.
        super.onCreate();
    }
}
