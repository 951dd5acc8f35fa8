/*
 * Runs each submitted VideoCoverTask on one static pool of two threads, so at most two run at
 * once.
 */
package com.tellenix.video.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Deprecated
public class TaskExecutor {

    private static ExecutorService pool = Executors.newFixedThreadPool(2);

    //提交cover生成任务
    public static void execute(VideoCoverTask task){
        pool.submit(task);
    }
}
