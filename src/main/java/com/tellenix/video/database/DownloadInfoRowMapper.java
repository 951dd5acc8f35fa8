/*
 * Maps one cursor row of the downloadinfo table to a VideoDownloadInfo for DbQuery. Fields that
 * exist only in the progressText JSON survive through the parsed object, and every column value is
 * then written over it.
 */
package com.tellenix.video.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.video.model.VideoDownloadInfo;

/**
 * Maps a downloadinfo row: the whole record comes from the progressText JSON, then the columns
 * override it; the status always comes from the status column.
 */
public class DownloadInfoRowMapper implements DbQuery.RowMapper<VideoDownloadInfo> {

    @Override
    public VideoDownloadInfo mapRow(Cursor cursor, int rowNum) {
        String videoId = cursor.getString(cursor.getColumnIndexOrThrow("videoId"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String json = cursor.getString(cursor.getColumnIndexOrThrow("progressText"));
        VideoDownloadInfo info = null;
        // An empty or null progressText skips parsing. Malformed JSON makes objectFromData throw;
        // that is caught, so the row still maps from its columns alone.
        if (!TextUtils.isEmpty(json)) {
            try {
                info = VideoDownloadInfo.objectFromData(json);
            } catch (RuntimeException e) {
                info = null;
            }
        }
        if (info == null) {
            info = new VideoDownloadInfo(videoId, title);
        }
        info.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        info.setVideoId(videoId);
        info.setTitle(title);
        info.setProgress(cursor.getInt(cursor.getColumnIndexOrThrow("progress")));
        // Rows written before FileSize, ImageUrl, UpdateTime and Duration existed hold NULL there,
        // which getLong reads as 0 and getString as null.
        info.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("FileSize")));
        info.setImgUrl(cursor.getString(cursor.getColumnIndexOrThrow("ImageUrl")));
        info.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("UpdateTime")));
        info.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("Duration")));
        info.setDownloadStatus(DownloadStatus.convertFromStatusCode(cursor.getInt(cursor.getColumnIndexOrThrow("status"))));
        return info;
    }
}
