/*
 * Carries one video play record in the form sent to the server, built from a local
 * VideoPlayInfoBean.
 */
package com.tellenix.bean;

import com.tellenix.video.model.VideoPlayInfoBean;

public class VideoPlayInfo2Server extends God
{

    private int chapterId;
    private String videoId;
    private long beginTime;
    private long endTime;
    private long position;
    private long watchTimes;

    public VideoPlayInfo2Server(int chapterId, String videoId, long beginTime, long endTime, long position,
            long watchTimes)
    {
        this.chapterId = chapterId;
        this.videoId = videoId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.position = position;
        this.watchTimes = watchTimes;
    }

    /**
     * Integer.parseInt throws NumberFormatException for a null or non-numeric chapter id. The
     * position is divided by 1000 with truncation, so 12,345 becomes 12.
     */
    public static VideoPlayInfo2Server build(VideoPlayInfoBean videoPlayInfoBean)
    {
        return new VideoPlayInfo2Server(Integer.parseInt(videoPlayInfoBean.getChapterId()),
                videoPlayInfoBean.getVideoId(),
                videoPlayInfoBean.getBeginTime(), videoPlayInfoBean.getEndTime(), videoPlayInfoBean.getPosition() / 1000L,
                videoPlayInfoBean.getWatchedTimes());
    }
}
