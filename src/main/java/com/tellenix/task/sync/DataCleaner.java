/*
 * A single static entry point that runs one call on the VideoDBManager singleton,
 * getExistingFinishedDownloads.
 */
package com.tellenix.task.sync;

import android.content.Context;

import com.tellenix.video.database.VideoDBManager;

/**
 * Drops the records of finished downloads whose video file is gone.
 */
public class DataCleaner {

    public static void clean(Context context) {
        VideoDBManager.getInstance().getExistingFinishedDownloads();
    }
}
