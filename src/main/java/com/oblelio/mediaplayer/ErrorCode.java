/*
 * Player-specific error codes; each constant holds a fixed int, read through getCode, that
 * CCVideoView.showError compares against.
 */
package com.oblelio.mediaplayer;

/**
 * The player's own error codes, passed as "what" next to MediaPlayer's codes (which stay below
 * 10000).
 */
public enum ErrorCode {
    LOCAL_File_ERROR(10001), NETWORK_ERROR(10002);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
