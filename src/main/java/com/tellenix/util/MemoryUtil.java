/*
 * Reports the usable space on external storage, where downloaded videos are kept, in bytes or in
 * whole megabytes.
 */
package com.tellenix.util;

import android.os.Environment;

/**
 * Free space of the storage that holds the videos.
 */
public class MemoryUtil {

    /**
     * In bytes.
     */
    public static long getFreeSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    /**
     * In MB.
     */
    public static long getAvailableSpace() {
        // Integer division rounds down, so for example 1.5 MB of free space reports as 1.
        return getFreeSpace() / (1024 * 1024);
    }
}
