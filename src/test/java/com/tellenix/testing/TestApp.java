package com.tellenix.testing;

import com.tellenix.global.EverStarApplication;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app as the tests run it: Robolectric makes a new Application for every test, so the singletons that the
 * previous test's Application filled are emptied first; then the app's own onCreate runs.
 */
public class TestApp extends EverStarApplication {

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
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
