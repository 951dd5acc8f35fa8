/*
 * Carries one video's identity and play record between the player classes. The ids and title are
 * fixed at construction, while progress, local path, finish flags and the audition settings change
 * as the video plays. The progress and finish setters return this so calls can chain, as
 * PlayState.setProgress does. Identity rests only on the video id, so equals and hashCode let list
 * lookups find a copy of the same video.
 */
package com.oblelio.mediaplayer.model;

import com.oblelio.mediaplayer.state.VideoPlayRole;

import java.io.Serializable;

/**
 * A playable video: ids, title, progress in ms, finish flags and the play role. Two instances
 * with the same video id are the same video (copies travel through Intents).
 */
public class VideoInfo2 implements Serializable {
    private final String videoId;
    private final String title;
    private final String chapterId;
    private final String courseId;
    private final String unitId;
    private long duration;
    private long currentPosition;
    private boolean localPlay;
    private String localPath;
    private boolean hasFinish;
    private boolean hasAuditionFinish;
    private boolean hasNoticeAudition;
    private int audition;
    /**
     * Defaults to PlayAndDownload, so a video counts as an audition only after
     * setVideoPlayRole(VideoPlayRole.Audition).
     */
    private VideoPlayRole videoPlayRole = VideoPlayRole.PlayAndDownload;

    public VideoInfo2(String videoId, String title, String chapterId, String courseId, String unitId) {
        this.videoId = videoId;
        this.title = title;
        this.chapterId = chapterId;
        this.courseId = courseId;
        this.unitId = unitId;
    }

    /**
     * The stream to play when the video is not local; runs on the player's worker thread.
     */
    public String getPlayUrl() {
        return null;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getUnitId() {
        return unitId;
    }

    public long getDuration() {
        return duration;
    }

    public VideoInfo2 setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public VideoInfo2 setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
        return this;
    }

    public boolean isLocalPlay() {
        return localPlay;
    }

    public void setLocalPlay(boolean localPlay) {
        this.localPlay = localPlay;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isHasFinish() {
        return hasFinish;
    }

    public VideoInfo2 setHasFinish(boolean hasFinish) {
        this.hasFinish = hasFinish;
        return this;
    }

    public boolean isHasAuditionFinish() {
        return hasAuditionFinish;
    }

    public VideoInfo2 setHasAuditionFinish(boolean hasAuditionFinish) {
        this.hasAuditionFinish = hasAuditionFinish;
        return this;
    }

    /**
     * True for an audition until its notice has been shown.
     */
    public boolean isTime2NoticeAudition(long duration, long position) {
        // It also needs a positive duration, so nothing is noticed before the player has reported
        // a length; once setHasNoticeAudition(true) is called, the result stays false.
        return videoPlayRole == VideoPlayRole.Audition && !hasNoticeAudition && duration > 0;
    }

    public void setHasNoticeAudition(boolean hasNoticeAudition) {
        this.hasNoticeAudition = hasNoticeAudition;
    }

    /**
     * Audition length in minutes.
     */
    public int getAudition() {
        return audition;
    }

    public void setAudition(int audition) {
        this.audition = audition;
    }

    public VideoPlayRole getVideoPlayRole() {
        return videoPlayRole;
    }

    public void setVideoPlayRole(VideoPlayRole videoPlayRole) {
        this.videoPlayRole = videoPlayRole;
    }

    /**
     * Back to the start: position 0, finish, audition and notice flags cleared.
     */
    public void resetVideoInfo() {
        // Duration, role and local path are kept, so a replayed video keeps its known length and
        // source.
        currentPosition = 0;
        hasFinish = false;
        hasAuditionFinish = false;
        hasNoticeAudition = false;
    }

    /**
     * Every listed video may be opened; an audition is cut off while it plays.
     */
    public boolean isAssessPermission() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null id into the text "null", so two videos with null ids compare
        // equal instead of throwing.
        return o instanceof VideoInfo2 && String.valueOf(videoId).equals(String.valueOf(((VideoInfo2) o).videoId));
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, so equal videos always produce equal hash
        // codes.
        return String.valueOf(videoId).hashCode();
    }

    @Override
    public String toString() {
        // Example: id v1, title Intro, position 5000 of 60000 prints VideoInfo2{v1, Intro,
        // 5000/60000}.
        return "VideoInfo2{" + videoId + ", " + title + ", " + currentPosition + "/" + duration + "}";
    }
}
