/*
 * A blocking Runnable for a worker thread. It finds the finished video's file through VideoFiles,
 * grabs a frame with MediaMetadataRetriever, writes it as a JPEG, and only then saves the changed
 * record through VideoDBManager. That order means the database never points at a cover that was
 * not written.
 */
package com.tellenix.video.download;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.tellenix.global.EverStarApplication;
import com.tellenix.util.LogUtil;
import com.tellenix.video.cache.VideoFiles;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoDownloadInfo;

import java.io.FileOutputStream;

/**
 * Makes the cover of a downloaded video from a frame one second in, saves it beside the video
 * and stores its path as the record's imgUrl.
 */
@Deprecated
public class VideoCoverTask implements Runnable {

    private final VideoDownloadInfo info;

    public VideoCoverTask(VideoDownloadInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        String path = VideoFiles.getPlayablePath(info, EverStarApplication.getInstance());
        // No playable file means no cover and no change to the record.
        if (path == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // getFrameAtTime takes microseconds.
            Bitmap frame = retriever.getFrameAtTime(1000000);
            if (frame != null) {
                String cover = VideoFiles.getCoverPath(info.getTitle());
                FileOutputStream out = new FileOutputStream(cover);
                try {
                    // 85 is the JPEG quality on a 0 to 100 scale.
                    frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
                } finally {
                    out.close();
                }
                info.setImgUrl(cover);
                VideoDBManager.getInstance().updateDownloadInfo(info);
            }
        } catch (Exception e) {
            // Any failure is only logged; a failure before setImgUrl leaves the record as it was.
            LogUtil.error(VideoCoverTask.class, e);
        } finally {
            try {
                // release runs even after a failure, and its own exceptions are logged rather than
                // thrown, so they cannot hide the earlier outcome.
                retriever.release();
            } catch (Exception e) {
                LogUtil.error(VideoCoverTask.class, e);
            }
        }
    }
}
