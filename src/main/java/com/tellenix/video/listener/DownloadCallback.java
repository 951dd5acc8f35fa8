package com.tellenix.video.listener;

import com.tellenix.video.model.VideoDownloadInfo;

import java.util.List;

/**
 * Observer of the whole download queue, called on the main looper.
 */
public interface DownloadCallback {

    /**
     * The set of running downloads or their progress changed.
     */
    void onRunningTasksUpdated(List<VideoDownloadInfo> list);

    /**
     * The number of waiting and downloading entries changed; list holds the running ones.
     */
    void onActiveCountChanged(int activeCount, List<VideoDownloadInfo> list);

    /**
     * Every tracked download is finished.
     */
    void onAllFinished();
}
