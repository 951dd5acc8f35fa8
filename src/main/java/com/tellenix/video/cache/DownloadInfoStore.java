/*
 * Keeps each download record as JSON in the private "DownloadInfos" preferences, keyed by video
 * id, with a lazily created singleton built from the application. Saving again under the same id
 * replaces the earlier entry, and deleting removes it.
 */
package com.tellenix.video.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellenix.global.EverStarApplication;
import com.tellenix.video.model.VideoDownloadInfo;

/**
 * A second record of finished downloads, kept apart from the database: the record's JSON in the
 * "DownloadInfos" preferences, keyed by video id.
 */
public class DownloadInfoStore {

    private static DownloadInfoStore instance;
    private final SharedPreferences prefs;

    private DownloadInfoStore(Context context) {
        prefs = context.getSharedPreferences("DownloadInfos", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadInfoStore getInstance() {
        if (instance == null) {
            instance = new DownloadInfoStore(EverStarApplication.getInstance());
        }
        return instance;
    }

    public void saveDownloadInfo(VideoDownloadInfo info) {
        // apply() writes in the background; the key is the video id, so one entry exists per
        // video.
        prefs.edit().putString(info.getVideoId(), info.toJson()).apply();
    }

    public void deleteDownloadInfo(String videoId) {
        prefs.edit().remove(videoId).apply();
    }
}
