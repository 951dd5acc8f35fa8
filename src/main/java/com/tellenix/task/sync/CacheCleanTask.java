/*
 * Runnable that deletes stale plain files at the top level of the cache dir. It compares each
 * file's modification time with now minus one week.
 */
package com.tellenix.task.sync;

import android.text.format.DateUtils;

import com.tellenix.util.AppUtil;

import java.io.File;

/**
 * Deletes the files directly in the app's cache folder that are older than a week (sub-folders,
 * such as the HTTP cache, are left alone).
 */
public class CacheCleanTask implements Runnable {

    private static final long MAX_AGE = DateUtils.WEEK_IN_MILLIS;

    @Override
    public void run() {
        File[] files = AppUtil.getContext().getCacheDir().listFiles();
        // listFiles returns null when the directory cannot be listed, and then nothing is deleted.
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - MAX_AGE;
        for (File file : files) {
            // For example, a file last modified 8 days ago is deleted and one modified 6 days ago
            // is kept.
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
