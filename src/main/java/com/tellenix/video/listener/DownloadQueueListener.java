/*
 * The download manager's callbacks to screens about single videos. A status change carries the new
 * DownloadStatus; a progress tick carries only the refreshed info.
 */
package com.tellenix.video.listener;

import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.video.model.VideoDownloadInfo;

/**
 * UI observer of single downloads, registered with VideoDownloadManager.addListener; called on the
 * main looper.
 */
public interface DownloadQueueListener {

    void onDownloadStatusChanged(String videoId, DownloadStatus status, VideoDownloadInfo info);

    /**
     * Progress ticks: the info has new sizes and progress, its status is unchanged.
     */
    void onDownloadInfoChanged(String videoId, VideoDownloadInfo info);
}
