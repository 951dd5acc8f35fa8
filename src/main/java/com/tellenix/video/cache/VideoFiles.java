/*
 * Maps a video title to its files in the video folder: the finished .mp4, the ".part" file written
 * while downloading, and the .jpg cover. Play paths are found from the download record in
 * VideoDBManager: only a finished download with an existing file is played, encrypted files
 * through VideoCacheManager's decrypted copy. Deleting removes all three files and the play copy;
 * loadCover reads the record, may make a cover, and sets the image on the main thread.
 */
package com.tellenix.video.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.oblelio.mediaplayer.model.VideoInfo2;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.util.LogUtil;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.download.VideoCoverTask;
import com.tellenix.video.model.VideoDownloadInfo;

import java.io.File;
import java.io.IOException;

/**
 * Local video files, addressed by video title. A download is written to "title.mp4.part" and
 * renamed to "title.mp4" when complete, so the video file exists only for finished downloads.
 */
public class VideoFiles {

    private static String baseName(String title) {
        // Characters that file systems reject are replaced with "_", for example "a/b:c" becomes
        // "a_b_c"; a null title becomes "null".
        return String.valueOf(title).replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static String getVideoFilePath(String title) {
        return new File(VideoFileUtil.getVideoDir(), baseName(title) + ".mp4").getPath();
    }

    /**
     * Where VideoDownloader writes until the download is complete.
     */
    public static String getPartFilePath(String title) {
        return getVideoFilePath(title) + ".part";
    }

    public static String getCoverPath(String title) {
        return new File(VideoFileUtil.getVideoDir(), baseName(title) + ".jpg").getPath();
    }

    public static boolean isDownloaded(String title) {
        return new File(getVideoFilePath(title)).exists();
    }

    public static void deleteVideo(String title) {
        new File(getVideoFilePath(title)).delete();
        new File(getPartFilePath(title)).delete();
        new File(getCoverPath(title)).delete();
        // The play copy is named after the encrypted file's name, so passing the .mp4's file name
        // finds it.
        VideoCacheManager.deletePlayCopy(new File(getVideoFilePath(title)).getName());
    }

    /**
     * The file to play for a finished download of this video, or null when it is not downloaded
     * (then the player streams it).
     */
    public static String getPlayablePath(VideoInfo2 video, Context context) {
        VideoDownloadInfo info = VideoDBManager.getInstance().getDownloadInfo(video.getVideoId());
        // No record for the video id means it was never downloaded, so the result is null.
        return info == null ? null : getPlayablePath(info, context);
    }

    /**
     * The downloaded file itself, or when it is encrypted its decrypted copy in the play cache.
     */
    public static String getPlayablePath(VideoDownloadInfo info, Context context) {
        File file = new File(getVideoFilePath(info.getTitle()));
        // Both checks are needed: the record may say Finished while the file is gone, and the .mp4
        // name alone does not prove the record's state.
        if (info.getDownloadStatus() != DownloadStatus.Finished || !file.exists()) {
            return null;
        }
        if (!MediaEncryptor.isEncrypted(file)) {
            return file.getPath();
        }
        try {
            // May decrypt the whole file, so this can take a while on the first play.
            return VideoCacheManager.getInstance(context).getPlayCopy(file).getPath();
        } catch (IOException e) {
            LogUtil.error(VideoFiles.class, e);
            return null;
        }
    }

    /**
     * Shows the cover of a downloaded video (made from a frame when it has none yet); clears the
     * view otherwise. Runs off the main thread; the view is set on it.
     */
    public static void loadCover(final ImageView view, String videoId) {
        VideoDownloadInfo info = VideoDBManager.getInstance().getDownloadInfo(videoId);
        // Runs VideoCoverTask on the calling thread, only for finished downloads without a cover
        // path.
        if (info != null && TextUtils.isEmpty(info.getImgUrl()) && info.getDownloadStatus() == DownloadStatus.Finished) {
            new VideoCoverTask(info).run();
        }
        // imgUrl is used as a local file path; when decoding fails or there is no path, cover is
        // null and the view is cleared.
        final Bitmap cover = info == null || TextUtils.isEmpty(info.getImgUrl()) ? null : BitmapFactory.decodeFile(info.getImgUrl());
        // view.post moves the setImageBitmap call onto the main thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setImageBitmap(cover);
            }
        });
    }
}
