/*
 * Holds the video host and forms per-video info URLs; the id "v1" gives VIDEO_HOST +
 * "/videos/v1.json".
 */
package com.tellenix.video.net;

/**
 * Addresses on the video host.
 */
public class VideoUrlBuilder {

    public static final String VIDEO_HOST = "http://video.learnhub.example";

    /**
     * The info JSON of one video (title, duration, definitions with size and play URL).
     */
    public static String buildVideoInfoUrl(String videoId) {
        return VIDEO_HOST + "/videos/" + videoId + ".json";
    }
}
