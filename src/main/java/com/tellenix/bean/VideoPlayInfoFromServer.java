/*
 * Holds play records from the server: a String code and a list of VideoPlayInfo entries, each with
 * video id, title, positions, watch totals, a last time and a chapter id. Every setter returns its
 * own object, so an instance can be filled in one chained expression.
 */
package com.tellenix.bean;

import java.util.List;

public class VideoPlayInfoFromServer extends God
{

    /**
     * A String here, unlike the int code of TopicRecordBean and VideoDetail.
     */
    private String code;
    private List<VideoPlayInfo> list;

    public String getCode()
    {
        return code;
    }

    public List<VideoPlayInfo> getList()
    {
        return list;
    }

    public VideoPlayInfoFromServer setCode(String code)
    {
        this.code = code;
        return this;
    }

    public VideoPlayInfoFromServer setList(List<VideoPlayInfo> list)
    {
        this.list = list;
        return this;
    }

    /**
     * Int and long fields default to 0 and strings to null for any value never set.
     */
    public static class VideoPlayInfo extends God
    {

        private String videoId;
        private String title;
        /**
         * position and maxPosition are ints while watchedTimes and lastTime are longs; no unit
         * conversion happens in this class.
         */
        private int position;
        private int maxPosition;
        private long watchedTimes;
        private int watchedCount;
        private long lastTime;
        /**
         * Kept as a String, like VideoPlayInfoBean's chapter id, which VideoPlayInfo2Server.build
         * parses to an int.
         */
        private String chapterId;

        public String getChapterId()
        {
            return chapterId;
        }

        public long getLastTime()
        {
            return lastTime;
        }

        public int getMaxPosition()
        {
            return maxPosition;
        }

        public int getPosition()
        {
            return position;
        }

        public String getTitle()
        {
            return title;
        }

        public String getVideoId()
        {
            return videoId;
        }

        public int getWatchedCount()
        {
            return watchedCount;
        }

        public long getWatchedTimes()
        {
            return watchedTimes;
        }

        public VideoPlayInfo setChapterId(String chapterId)
        {
            this.chapterId = chapterId;
            return this;
        }

        public VideoPlayInfo setLastTime(long lastTime)
        {
            this.lastTime = lastTime;
            return this;
        }

        public VideoPlayInfo setMaxPosition(int maxPosition)
        {
            this.maxPosition = maxPosition;
            return this;
        }

        public VideoPlayInfo setPosition(int position)
        {
            this.position = position;
            return this;
        }

        public VideoPlayInfo setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public VideoPlayInfo setVideoId(String videoId)
        {
            this.videoId = videoId;
            return this;
        }

        public VideoPlayInfo setWatchedCount(int watchedCount)
        {
            this.watchedCount = watchedCount;
            return this;
        }

        public VideoPlayInfo setWatchedTimes(long watchedTimes)
        {
            this.watchedTimes = watchedTimes;
            return this;
        }
    }
}
