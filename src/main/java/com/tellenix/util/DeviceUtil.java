/*
 * Rates the device from its processor count and derives from that rating how many videos may
 * download at once.
 */
package com.tellenix.util;

import android.content.Context;

/**
 * 设备性能等级
 */
public class DeviceUtil {

    /**
     * 1, 2 or 3 by the number of processors: up to 2, up to 4, more.
     */
    public static int getDeviceLevel(Context context) {
        int cpus = Runtime.getRuntime().availableProcessors();
        // For example, 2 processors give 1, 4 give 2 and 8 give 3.
        return cpus <= 2 ? 1 : cpus <= 4 ? 2 : 3;
    }

    /**
     * 同时下载的视频数
     */
    public static int getMaxDownloadCount(Context context) {
        // The download limit is the level itself, so it is 1 to 3 downloads at once.
        return getDeviceLevel(context);
    }
}
