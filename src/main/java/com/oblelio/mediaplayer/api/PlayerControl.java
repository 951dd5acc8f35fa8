/*
 * Declares the operations a player exposes: setting and switching VideoInfo2 sources, the playback
 * lifecycle (prepare, start, pause, resume, reset, release, retry, seek to start), window,
 * surface, video size and volume settings, progress and buffer updates, events through PlayerEvent
 * with extra arguments, timed on-screen messages, and posting runnables to the drawing thread.
 */
package com.oblelio.mediaplayer.api;

import com.oblelio.mediaplayer.model.VideoInfo2;
import com.oblelio.mediaplayer.state.PlayerEvent;

public interface PlayerControl {


    void setVolume(int progress);

    void setVideoSize(int width, int height);

    void updateProgress(long progress, long duration);

    /**
     * Buffer updates carry a position together with a flag saying whether buffering is still in
     * progress.
     */
    void updateBuffer(long totalPosition, boolean isBuffering);

    void setDataSource(VideoInfo2 videoInfo);

    void switchSource(VideoInfo2 playerSource, VideoInfo2 currentVideoInfo);
    /**
     * 通知事件
     *
     * @param playerEvent
     * @param objects
     */
    void notifyEvent(PlayerEvent playerEvent, Object... objects);
    /**
     * 展示消息
     *
     * @param message
     * @param duration
     */
    void showMessage(CharSequence message, int duration);

    /**
     * 线程切换到画布
     *
     * @param runnable
     */
    void postAction(Runnable runnable);

    void setWindowSize(int width, int height);

    void prepareSource(VideoInfo2 videoInfo);

    void release();

    void setSurfaceSize(int width, int height);

    void start();

    void pause();

    void resume();

    void reset();

    void onError();

    void seekToStart();

    void retry();

    boolean isPlaying();

    void setVideoInfo(VideoInfo2 videoInfo2);
}
