/*
 * The Gson target for a video's info JSON. fromJson fills the private fields by name, so the field
 * names must match the JSON keys, and the getters are the only access.
 */
package com.tellenix.video.model;

import com.google.gson.Gson;
import com.tellenix.bean.God;

import java.util.List;

/**
 * 视频服务器上一个视频的信息；duration单位为秒，清晰度从低到高排列
 */
public class CCVideoBean extends God {

    private String videoId;
    private String title;
    private long duration;
    private List<Definition> definition;

    /**
     * Null for null input.
     */
    public static CCVideoBean objectFromData(String str) {
        // Malformed JSON makes Gson throw JsonSyntaxException, which is a RuntimeException.
        return new Gson().fromJson(str, CCVideoBean.class);
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Null when the JSON has no definition key, since Gson leaves absent fields unset.
     */
    public List<Definition> getDefinition() {
        return definition;
    }

    /**
     * 一种清晰度；filesize单位为bytes
     */
    public static class Definition extends God {
        private int definition;
        private String desp;
        private long filesize;
        private String playurl;

        public int getDefinition() {
            return definition;
        }

        public String getDesp() {
            return desp;
        }

        public long getFilesize() {
            return filesize;
        }

        public String getPlayurl() {
            return playurl;
        }
    }
}
