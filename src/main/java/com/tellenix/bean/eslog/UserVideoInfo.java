/*
 * Records one viewing. The start time is given at construction and can be reset with setBeginTime,
 * and the video id is set later and stays null until then.
 */
package com.tellenix.bean.eslog;

/**
 * 一次观看的统计记录：开始时间与视频id
 */
public class UserVideoInfo {

    private long beginTime;
    private String videoId;

    public UserVideoInfo(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
