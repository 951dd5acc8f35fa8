/*
 * Callback contract from VideoPlayer to its owner. VideoPlayer calls these from its MediaPlayer
 * listeners or from its progress task on the main looper, so implementations run on the main
 * thread.
 */
package com.oblelio.mediaplayer.api;

import com.oblelio.mediaplayer.play.VideoPlayer;

/**
 * How VideoPlayer reports to PlayCore. After a prepare, and after a seek asked with notify, it
 * reports onBufferEnd; onProgress comes only while playing; onBufferingUpdate only while stalled.
 */
public interface PlayerListener {
    void onCompletion();

    void onBufferedChanged(int buffered);

    void onVideoSizeChanged(int width, int height);

    void onProgress(long currentPosition, long duration);

    void onPrepared(VideoPlayer player);

    void onBufferEnd(VideoPlayer player, long currentPosition);

    void onBufferStart();

    void onBufferingUpdate(int percent);

    boolean onError(int what, int extra);
}
