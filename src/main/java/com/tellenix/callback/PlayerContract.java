/*
 * Lets page components reach the player view and ask the page to play a video, with an autoPlay
 * flag.
 */
package com.tellenix.callback;

import android.view.View;

import com.tellenix.bean.VideoInfo;

/**
 * What a player page offers its parts: its player view, and playing a chosen video.
 */
public interface PlayerContract {
    View getPlayerView();

    /**
     * @return true when the video is being opened
     */
    boolean playVideo(VideoInfo videoInfo, boolean autoPlay);
}
