/*
 * Each runTask overwrites the AppVersionCode preference with the current version code, so after a
 * run it holds the version last seen.
 */
package com.tellenix.task.sync;

import android.content.Context;

import com.tellenix.util.PreferenceHelper;
import com.tellenix.util.VersionUtil;

/**
 * Records the version code the app last ran with ("AppVersionCode").
 */
public class AppInitializer {

    public AppInitializer(Context context) {
    }

    public void runTask() {
        PreferenceHelper.put("AppVersionCode", VersionUtil.getVersionCode());
    }
}
