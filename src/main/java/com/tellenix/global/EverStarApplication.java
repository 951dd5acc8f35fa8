/*
 * Sets up the process when the Application is created: it publishes itself and the current user in
 * statics, starts the video database and download layers, and tracks open activities through
 * lifecycle callbacks. The list is kept in order of last resume, so its tail is the top screen;
 * getTopActivity reads it and exit() finishes everything in it. A default uncaught-exception
 * handler posts AppEvent.Crash on EventBus before passing the error on. The list is only touched
 * under its own lock.
 */
package com.tellenix.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tellenix.video.database.VideoDBHelper;
import com.tellenix.video.download.VideoDownloadManager;
import com.umeng.comm.core.CommunitySDK;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：当前用户、产品，以及打开着的页面
 */
public class EverStarApplication extends Application {

    /**
     * Posted on EventBus when the app exits or crashes.
     */
    public enum AppEvent {
        AppExit, Crash
    }

    public static UserInfo userInfo;
    /**
     * Set here already, because ApiUrls reads it in its static initialiser.
     */
    public static AppProduct productInfo = AppProductManager.getInstance(null).getAppProduct();
    public static CommunitySDK communitySdk;

    /**
     * Set in onCreate; getInstance and getContext return null before that.
     */
    private static EverStarApplication instance;

    /** 打开着的页面，最后一个在最上面 */
    private final List<Activity> activities = new ArrayList<>();

    public static EverStarApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup, so getInstance and getContext already return this app
        // during the calls that follow.
        instance = this;
        userInfo = UserInfo.getInstance();
        VideoDBHelper.setApplication(this);
        VideoDownloadManager.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                registerActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Removing and re-adding on every resume keeps the list ordered by most recent
                // resume; an activity not yet in the list is simply appended.
                synchronized (activities) {
                    activities.remove(activity);
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
        // The earlier handler is captured so the crash still reaches it after the event is posted;
        // when there was none, only the Crash event happens.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                EventBus.getDefault().post(AppEvent.Crash);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public void registerActivity(Activity activity) {
        synchronized (activities) {
            // The contains check keeps an activity from being listed twice when it is registered
            // both by hand and by onActivityCreated.
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    /**
     * The top open activity, or defaultActivity when none is open.
     */
    public Activity getTopActivity(Activity defaultActivity) {
        synchronized (activities) {
            return activities.isEmpty() ? defaultActivity : activities.get(activities.size() - 1);
        }
    }

    /**
     * Finishes every open activity and posts AppExit.
     */
    public void exit() {
        List<Activity> open;
        synchronized (activities) {
            // Copying and clearing under the lock, then finishing outside it, means finish() runs
            // without the lock held and onActivityDestroyed later removes from the cleared list,
            // not the one being iterated.
            open = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : open) {
            activity.finish();
        }
        EventBus.getDefault().post(AppEvent.AppExit);
    }
}
