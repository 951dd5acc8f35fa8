// Stand-in for the video-host SDK's download listener (com.bokecc.sdk.mobile), which Maven Central does not serve.
// The app's own com.tellenix.video.download.VideoDownloader reports through it.
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;

public interface DownloadListener {

    /**
     * Called from the download thread with the bytes written so far and the whole size.
     */
    void handleProcess(long currentFileSize, long fileSize, String videoId);

    /**
     * Called on every change of the download's status code.
     */
    void handleStatus(String videoId, int status);

    /**
     * Called once when the download fails; state is the status code at that moment.
     */
    void handleException(DreamwinException e, int state);

    void handleCancel(String videoId);
}
