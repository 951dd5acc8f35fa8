/*
 * Pairs each download state with a numeric code and a string resource. The codes go up in steps of
 * 100. convertFromStatusCode searches values() in order and returns the first constant whose code
 * matches.
 */
package com.tellenix.enumerate;

import com.sytatia.escode.R;

/**
 * 视频下载状态。Waiting, Downloading, Paused and Finished use the downloader's own status codes;
 * Error and Canceled are app-only codes. The codes are stored, so they must stay stable.
 */
public enum DownloadStatus {
    Waiting(100, R.string.download_status_waiting),
    Downloading(200, R.string.download_status_downloading),
    Paused(300, R.string.download_status_paused),
    Finished(400, R.string.download_status_finished),
    Error(500, R.string.download_status_error),
    Canceled(600, R.string.download_status_canceled);

    private final int stateCode;
    private final int strRes;

    DownloadStatus(int stateCode, int strRes) {
        this.stateCode = stateCode;
        this.strRes = strRes;
    }

    public int getStateCode() {
        return stateCode;
    }

    public int getStrRes() {
        return strRes;
    }

    /**
     * Never null: an unknown code (such as 0 on a fresh record) reads as Waiting.
     */
    public static DownloadStatus convertFromStatusCode(int stateCode) {
        for (DownloadStatus status : values()) {
            if (status.stateCode == stateCode) {
                return status;
            }
        }
        // Any code that matches no constant lands here. For example, 250, 0 or a negative code all
        // come back as Waiting, so a stray stored value resets the state instead of throwing.
        return Waiting;
    }
}
