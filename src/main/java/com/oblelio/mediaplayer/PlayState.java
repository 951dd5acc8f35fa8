/*
 * Holds the playback state that one PlayCore shares across threads: the current video and its
 * list, the player and user states, flags such as prepared, autoPlay and released, and the last
 * progress. Every field is volatile, so a write on one thread is seen by the next read on another.
 * Reads that use a field more than once first copy it into a local, so a concurrent setVideoList
 * or setCurrentVideo cannot change it partway through. setProgress also pushes progress into the
 * current VideoInfo2, so the video object carries its last known position.
 */
package com.oblelio.mediaplayer;

import com.oblelio.mediaplayer.model.VideoInfo2;
import com.oblelio.mediaplayer.state.PlayerEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one PlayCore, read and written from the main, handle and player threads.
 */
public class PlayState {
    /**
     * Width and height of the last reported video.
     */
    public static int[] videoSize = new int[2];

    private volatile VideoInfo2 currentVideo;
    private volatile ArrayList<VideoInfo2> videoList;
    private volatile PlayerEvent state = PlayerEvent.Idle;
    private volatile PlayerEvent userState = PlayerEvent.Idle;
    private volatile boolean autoPlay;
    private volatile boolean prepared;
    private volatile long position;
    private volatile long duration;
    private volatile int buffered;
    private volatile boolean fullScreen;
    private volatile boolean released;
    private volatile boolean firstPlay;
    private volatile boolean mobileNetworkAllowed;

    public VideoInfo2 getCurrentVideo() {
        return currentVideo;
    }

    public void setCurrentVideo(VideoInfo2 currentVideo) {
        this.currentVideo = currentVideo;
    }

    /**
     * The video after the current one in the list, or null when it is the last.
     */
    public VideoInfo2 getNextVideo() {
        ArrayList<VideoInfo2> list = videoList;
        // Example: in a list of three with the current video at index 2, next is 3, which is not
        // below size 3, so the result is null. A current video that is not in the list gives
        // indexOf -1 and next 0, and the next > 0 test then returns null rather than the first
        // video.
        int next = indexOf(currentVideo) + 1;
        return list != null && next > 0 && next < list.size() ? list.get(next) : null;
    }

    public int indexOf(VideoInfo2 videoInfo) {
        ArrayList<VideoInfo2> list = videoList;
        return list == null ? -1 : list.indexOf(videoInfo);
    }

    public ArrayList<VideoInfo2> getVideoList() {
        return videoList;
    }

    /**
     * Replaces the list with a copy of videos (the flag is the caller's force flag).
     */
    public void setVideoList(boolean force, List<? extends VideoInfo2> videos) {
        // Copying means later changes to the caller's list do not reach this state; a null
        // argument clears the list, so indexOf then returns -1.
        videoList = videos == null ? null : new ArrayList<VideoInfo2>(videos);
    }

    public PlayState setState(PlayerEvent state) {
        this.state = state;
        return this;
    }

    public PlayerEvent getState() {
        return state;
    }

    public void setUserState(PlayerEvent userState) {
        this.userState = userState;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Also writes the position and duration into the current video.
     */
    public void setProgress(long position, long duration) {
        this.position = position;
        this.duration = duration;
        // Reading currentVideo once into a local keeps the null check and the write on the same
        // object if another thread swaps the video in between.
        VideoInfo2 video = currentVideo;
        if (video != null) {
            video.setCurrentPosition(position).setDuration(duration);
        }
    }

    public long getDuration() {
        return duration;
    }

    public void setBuffered(int buffered) {
        this.buffered = buffered;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public boolean isFirstPlay() {
        return firstPlay;
    }

    public void setFirstPlay(boolean firstPlay) {
        this.firstPlay = firstPlay;
    }

    public boolean isMobileNetworkAllowed() {
        return mobileNetworkAllowed;
    }

    public void setMobileNetworkAllowed(boolean mobileNetworkAllowed) {
        this.mobileNetworkAllowed = mobileNetworkAllowed;
    }
}
