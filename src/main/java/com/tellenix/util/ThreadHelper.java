/*
 * Runs tasks on one shared cached thread pool, which adds threads as needed and reuses idle ones,
 * so tasks run at once and in no fixed order.
 */
package com.tellenix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a shared background pool.
 */
public class ThreadHelper {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void runInBackground(Runnable task) {
        POOL.execute(task);
    }

    /**
     * The tag names the task in the log.
     */
    public static void runInBackground(String tag, Runnable task) {
        // Only the submission is logged, under the given tag; the task's own start and end are
        // not.
        LogUtil.debug(tag, "runInBackground");
        POOL.execute(task);
    }
}
