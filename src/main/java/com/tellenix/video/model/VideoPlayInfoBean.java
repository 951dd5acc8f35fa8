/*
 * Tracks playback of one video: its ids, current and maximum position, duration, watch count and
 * begin, end and update times. It also holds transient in-memory flags and a transient
 * UserVideoInfo. Beans are created by the constructors, built from a server record by build, or
 * parsed by objectFromData; toString turns them back into JSON. setPosition keeps maxPosition at
 * least as large as the position, and the position and update-time setters raise the in-memory
 * update flag.
 */
package com.tellenix.video.model;

import com.google.gson.Gson;
import com.tellenix.bean.God;
import com.tellenix.bean.VideoPlayInfoFromServer;
import com.tellenix.bean.eslog.UserVideoInfo;

public class VideoPlayInfoBean extends God {

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // 属性
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    private String videoId;

    private String chapterId;

    private String unitId;

    private String priceId;

    /**
     * 视频当前播放位置
     */
    private long position;


    /**
     * 视频时长
     */
    private long duration;

    private String title;

    /**
     * Gson calls the public no-arg constructor when parsing, so parsed beans also get one of these
     * even though it is never serialized.
     */
    private transient UserVideoInfo mUserVideoInfo;


    /**
     * 最大播放位置
     */
    private long maxPosition;

    /**
     * 播放次数
     */
    private long watchedTimes;

    /**
     * 开始计时时间
     */
    private long beginTime;

    /**
     * 结束时间
     */
    private long endTime;
    /**
     * 上次播放的更新时间
     */
    private long updataTime;

    /**
     * 是否已经完成了学习
     */
    private transient boolean hasFinishWatch;

    /**
     * 本地是否被播放过
     */
    private transient boolean hasLocalPlay;

    /**
     * 播放信息是否更新
     */
    private transient boolean hasUpdata;

    /**
     * Persisted, unlike the transient flags above.
     */
    private boolean hasSync2Server;


    /**
     * Persisted, whereas hasFinishWatch is transient and is lost on serialization.
     */
    private boolean hasFinishAudition;

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // 动作
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~


    public VideoPlayInfoBean(){
        // Each timestamp is a separate clock read, so the three values can differ slightly.
        mUserVideoInfo = new UserVideoInfo(System.currentTimeMillis());
        updataTime = System.currentTimeMillis();
        beginTime = System.currentTimeMillis();

    }

    public VideoPlayInfoBean(String chapterId,String videoId,String title){
        // this() runs first so mUserVideoInfo exists; videoId is then assigned directly, so
        // mUserVideoInfo does not receive it as it would through setVideoId.
        this();
        this.chapterId = chapterId;
        this.videoId = videoId;
        this.title = title;
    }

    public static VideoPlayInfoBean build(VideoPlayInfoFromServer.VideoPlayInfo info){
        // Server positions are scaled by 1000. Order matters: position 120 with max 100 first
        // raises max to 120000 through setPosition, then setMaxPosition sets it back to 100000.
        return new VideoPlayInfoBean(info.getChapterId(),info.getVideoId(),info.getTitle())
                .setPosition(info.getPosition() * 1000)
                .setMaxPosition(info.getMaxPosition() * 1000)
                .setUpdataTime(info.getLastTime())
                .setWatchedTimes(info.getWatchedTimes());
    }

    public static VideoPlayInfoBean objectFromData(String str) {
        // Fields absent from the JSON keep the values set by the no-arg constructor, such as the
        // current time for beginTime.
        return new Gson().fromJson(str, VideoPlayInfoBean.class);
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // get set
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~


    public long getBeginTime() {
        return beginTime;
    }

    public String getChapterId() {
        return chapterId;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getMaxPosition() {
        return maxPosition;
    }

    public long getPosition() {
        return position;
    }

    public String getPriceId() {
        return priceId;
    }

    public String getTitle() {
        return title;
    }



    public String getUnitId() {
        return unitId;
    }

    public long getUpdataTime() {
        return updataTime;
    }

    public UserVideoInfo getUserVideoInfo() {
        return mUserVideoInfo;
    }

    public String getVideoId() {
        return videoId;
    }

    public long getWatchedTimes() {
        return watchedTimes;
    }

    public boolean isHasFinishAudition() {
        return hasFinishAudition;
    }

    public boolean isHasFinishWatch() {
        return hasFinishWatch;
    }

    public boolean isHasLocalPlay() {
        return hasLocalPlay;
    }

    public boolean isHasUpdateInMemory() {
        return hasUpdata;
    }

    public VideoPlayInfoBean setBeginTime(long beginTime) {
        this.beginTime = beginTime;
        return this;
    }

    public VideoPlayInfoBean setChapterId(String chapterId) {
        this.chapterId = chapterId;
        return this;
    }

    public VideoPlayInfoBean setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public VideoPlayInfoBean setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * 设置是否已经在试看模式下学习完毕
     */
    public VideoPlayInfoBean setHasFinishAudition(boolean hasFinishAudition ) {
        this.hasFinishAudition = hasFinishAudition;
        return this;
    }

    public VideoPlayInfoBean setHasFinishWatch(boolean hasFinishWatch) {
        this.hasFinishWatch = hasFinishWatch;
        // endTime is stamped on every call, whether the flag is set to true or false.
        endTime = System.currentTimeMillis();
        return this;
    }

    public VideoPlayInfoBean setHasLocalPlay(boolean hasLocalPlay) {
        this.hasLocalPlay = hasLocalPlay;
        return this;
    }

    public VideoPlayInfoBean setMaxPosition(long maxPosition) {
        this.maxPosition = maxPosition;
        return this;
    }

    public VideoPlayInfoBean setPosition(final long position) {
        this.position = position;
        hasUpdata = true;
        // A lower position, such as a seek backwards, never lowers maxPosition.
        this.maxPosition = Math.max(position,maxPosition);
        return this;
    }

    public VideoPlayInfoBean setPriceId(String priceId) {
        this.priceId = priceId;
        return this;
    }

    public VideoPlayInfoBean setTitle(String title) {
        this.title = title;
        return this;
    }

    public VideoPlayInfoBean setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    /**
     * 设置上次更新时间
     */
    public VideoPlayInfoBean setUpdataTime(long updataTime) {
        this.updataTime = updataTime;
        hasUpdata = true;
        // Each update-time change also restarts the UserVideoInfo's timing at the current moment.
        mUserVideoInfo.setBeginTime(System.currentTimeMillis());
        return this;
    }

    public VideoPlayInfoBean setVideoId(String videoId) {
        this.videoId = videoId;
        // Keeps the UserVideoInfo's video id in step with this bean's.
        mUserVideoInfo.setVideoId(videoId);
        return this;
    }

    public VideoPlayInfoBean setWatchedTimes(long watchedTimes) {
        this.watchedTimes = watchedTimes;
        return this;
    }

    public VideoPlayInfoBean addWatchEdTiemes() {
        watchedTimes++;
        return this;
    }

    @Override
    public String toString() {
        // Transient fields, including the UserVideoInfo and the in-memory flags, are left out of
        // this JSON.
        return new Gson().toJson(this);
    }
}
