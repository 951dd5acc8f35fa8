/*
 * Chooses and creates the folder for downloaded videos, setting it up on first use when init was
 * not called, and deletes a title's files through VideoFiles.
 */
package com.tellenix.video.cache;

import android.content.Context;

import com.tellenix.global.EverStarApplication;

import java.io.File;

/**
 * The folder of downloaded videos.
 */
public class VideoFileUtil {

    private static File videoDir;

    public static void init() {
        init(EverStarApplication.getInstance());
    }

    /**
     * Picks the app's external files folder "videos" (internal storage when there is none) and
     * creates it.
     */
    public static synchronized void init(Context context) {
        // getExternalFilesDir returns null when external storage is not available, which sends the
        // videos to internal storage.
        File dir = context.getExternalFilesDir("videos");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "videos");
        }
        dir.mkdirs();
        // Assigned only after mkdirs, so getVideoDir never returns a folder that was not asked to
        // be created.
        videoDir = dir;
    }

    static File getVideoDir() {
        if (videoDir == null) {
            init();
        }
        return videoDir;
    }

    /**
     * Deletes the title's video with its partial download, cover and playable copy.
     *
     * @return true when no video file is left
     */
    public static boolean deleteFiles(String title) {
        VideoFiles.deleteVideo(title);
        // Only the .mp4 is checked, so true means no finished video is left, whatever happened to
        // the part file or cover.
        return !VideoFiles.isDownloaded(title);
    }
}
