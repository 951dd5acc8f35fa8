/*
 * Names the commands VideoDownloadService receives, split into those for the whole queue and those
 * for one video.
 */
package com.tellenix.video.download;

/**
 * Commands sent to VideoDownloadService.
 */
public class VideoActions {

    /**
     * Commands for the whole download queue.
     */
    public enum GlobalAction {
        PauseAll, CancelAll, RestoreAll
    }

    /**
     * Commands for one video; Download queues it.
     */
    public enum TaskAction {
        Download, Pause, Resume, Cancel, ErrorRetry
    }
}
