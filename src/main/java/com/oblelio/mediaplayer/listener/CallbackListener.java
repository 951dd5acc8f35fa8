/*
 * Receives a video's play record as it changes: progress, play and pause, save points, finishes
 * and starts. Progress and duration arrive as ints here, while VideoInfo2 keeps them as long
 * milliseconds.
 */
package com.oblelio.mediaplayer.listener;

import com.oblelio.mediaplayer.model.VideoInfo2;

/**
 * Play-record observer registered with PlayCore.addCallback; called on the main thread.
 */
public interface CallbackListener {
    void onProgressChanged(VideoInfo2 videoInfo2, int progress, int duration);

    void onPlayStateChanged(boolean playing);

    void onSaveProgress(VideoInfo2 videoInfo2);

    void onVideoFinished(VideoInfo2 videoInfo2);

    /**
     * A video was chosen by the user or by play-next.
     */
    void onVideoStarted(VideoInfo2 videoInfo2);
}
