/*
 * The channel from a download's listener up to the manager, with one call per kind of event, each
 * carrying the video id and its current VideoDownloadInfo.
 */
package com.tellenix.video.listener;

import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.video.model.VideoDownloadInfo;

/**
 * How one download's SDK listener reports back to the manager; called on download threads.
 */
public interface DownloadStatusListener {

    void onStatusChanged(String videoId, DownloadStatus status, VideoDownloadInfo info);

    void onProgressChanged(String videoId, VideoDownloadInfo info);

    void onException(String videoId, VideoDownloadInfo info);

    void onCanceled(String videoId, VideoDownloadInfo info);
}
