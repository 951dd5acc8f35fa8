/*
 * Holds the state of the course video page: init reads the doorbell from the intent, loadDetail
 * fetches the course and flattens it into a video list, and setCurrentVideo swaps play records as
 * the user moves between videos. loadDetail must come after init, since it reads the price id from
 * the doorbell. Videos are cached by id across loads, so the objects the page holds survive a
 * refresh.
 */
package com.tellenix.mvp.model;

import android.os.Bundle;

import com.oblelio.mediaplayer.model.VideoInfo2;
import com.oblelio.mediaplayer.state.VideoPlayRole;
import com.tellenix.api.ApiUrls;
import com.tellenix.bean.VideoDetail;
import com.tellenix.bean.VideoInfo;
import com.tellenix.bean.doorbell.MediaPlayDoorBell;
import com.tellenix.global.EverStarApplication;
import com.tellenix.mvp.presenter.activity.MediaPlayActivity;
import com.tellenix.ui.activity.FullScreenVideoActivity;
import com.tellenix.util.DataRequester;
import com.tellenix.util.StatisticsUtil;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoPlayInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model of the course video page: the doorbell, the course detail with its videos, and the play
 * record of the current video.
 */
public class MediaPlayPresenter {
    /**
     * Minutes a user who has not bought the course may watch of each video.
     */
    public static final int AUDITION_MINUTES = 5;

    private final MediaPlayActivity activity;
    private MediaPlayDoorBell doorBell;
    /**
     * volatile because loadDetail writes these off the main thread while the page reads them.
     */
    private volatile VideoDetail videoDetail;
    private volatile List<VideoInfo> videos = Collections.emptyList();
    /**
     * Outlives each load, so the same id always maps to the same VideoInfo object.
     */
    private final Map<String, VideoInfo> videosById = new HashMap<>();
    private VideoInfo videoInfo;
    private volatile VideoPlayInfoBean playInfoBean;

    public MediaPlayPresenter(MediaPlayActivity activity) {
        this.activity = activity;
    }

    public void init(Bundle savedInstanceState) {
        doorBell = (MediaPlayDoorBell) activity.getIntent().getSerializableExtra(MediaPlayDoorBell.class.getSimpleName());
    }

    /**
     * Fetches the course detail (blocking, off the main thread) and builds its videos; a video
     * seen before keeps its object, so a refresh after buying lifts its audition at once.
     *
     * @return false when the detail could not be had
     */
    public synchronized boolean loadDetail() {
        String json = DataRequester.getInstance().request(DataRequester.CachePolicy.NetFirst,
                ApiUrls.getPricesUrl(doorBell.getPriceId(), EverStarApplication.userInfo.getPhoneNum()));
        // A failed request or a detail without videos returns false and leaves the previous list
        // and detail as they were.
        VideoDetail detail = json == null ? null : VideoDetail.objectFromData(json);
        if (detail == null || detail.getVideos() == null) {
            return false;
        }
        List<VideoInfo> list = new ArrayList<>();
        for (VideoDetail.VideoCategory category : detail.getVideos()) {
            for (VideoDetail.VideoCategory.ChaptersBean chapter : category.getChapters()) {
                for (VideoDetail.VideoCategory.ChaptersBean.VideoItemBean item : chapter.getVideos()) {
                    // The nested loops keep categories, chapters and videos in order; example: two
                    // chapters of three videos give six entries.
                    VideoInfo video = videosById.get(item.getPolyvId());
                    if (video == null) {
                        video = new VideoInfo(item.getPolyvId(), item.getTitle(), item.getChapterId(),
                                item.getCourseId(), item.getUnitId());
                        // The audition limit is set only when a video is first made, but the role
                        // below is reset on every load, so a reload after buying switches existing
                        // videos to play-and-download.
                        video.setAudition(AUDITION_MINUTES);
                        videosById.put(item.getPolyvId(), video);
                    }
                    video.setVideoPlayRole(detail.isVip() ? VideoPlayRole.PlayAndDownload : VideoPlayRole.Audition);
                    list.add(video);
                }
            }
        }
        videos = list;
        videoDetail = detail;
        // The start video is chosen only once per presenter: the latest stored record for this
        // price id if that video is still in the course, else the first video.
        if (videoInfo == null && !list.isEmpty()) {
            VideoPlayInfoBean latest = VideoDBManager.getInstance().getLatestVideoPlayInfoByPriceId(doorBell.getPriceId());
            videoInfo = latest == null || !videosById.containsKey(latest.getVideoId()) ? list.get(0) : videosById.get(latest.getVideoId());
        }
        return true;
    }

    public VideoInfo getVideoInfo(String videoId) {
        return videosById.get(videoId);
    }

    /**
     * The argument is ignored; every video of the course is returned.
     */
    public List<? extends VideoInfo2> getChildVideos(VideoInfo2 videoInfo2) {
        return videos;
    }

    /**
     * Saves the record of the video being left, then takes the stored record of the new one and
     * copies its progress into the video (or starts a new record).
     */
    public void setCurrentVideo(VideoInfo2 video) {
        playInfoBean = FullScreenVideoActivity.switchPlayInfo(playInfoBean, video, doorBell.getPriceId());
    }

    public VideoPlayInfoBean getPlayInfoBean() {
        return playInfoBean;
    }

    public VideoPlayInfoBean getPlayInfo() {
        return playInfoBean;
    }

    /**
     * The video the page opens with: the one last watched in this course, else the first.
     */
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public MediaPlayDoorBell getDoorBell() {
        return doorBell;
    }

    public VideoDetail getVideoDetail() {
        return videoDetail;
    }

    /**
     * Counts the play of a video.
     */
    public void recordPlay(VideoInfo video) {
        // Updates the video getVideoInfo() returns, then reports a VideoPlay event carrying its
        // id.
        videoInfo = video;
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("videoId", video.getVideoId());
        StatisticsUtil.onEvent("VideoPlay", attributes);
    }
}
