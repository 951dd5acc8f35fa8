package com.tellenix.task.sync;

import com.tellenix.util.PreferenceHelper;

/**
 * Records when the app's background startup work last ran ("LastStartupTime", ms).
 */
public class StartupTask {

    public void runTask() {
        PreferenceHelper.put("LastStartupTime", System.currentTimeMillis());
    }
}
