/*
 * Logs activity lifecycle transitions through LogUtil and tags each line with the activity's
 * simple class name. The host activity must forward attach, onResume, onPause and onStop itself.
 * The helper keeps no state between calls, so the calls may come in any order.
 */
package com.sytatia.everstar;

import android.app.Activity;

import com.tellenix.util.LogUtil;

/**
 * Follows the lifecycle of the activity it is attached to and logs when it comes to the
 * foreground or goes to the background.
 */
public class ActivityLifecycleHelper {

    private static final String TAG = "ActivityLifecycleHelper";

    public void attach(Activity activity) {
        LogUtil.info(TAG, "attach " + activity.getClass().getSimpleName());
    }

    public void detach(Activity activity) {
    }

    public void onResume(Activity activity) {
        LogUtil.info(TAG, activity.getClass().getSimpleName() + " foreground");
    }

    public void onPause(Activity activity) {
        LogUtil.info(TAG, activity.getClass().getSimpleName() + " paused");
    }

    public void onStop(Activity activity) {
        LogUtil.info(TAG, activity.getClass().getSimpleName() + " background");
    }
}
