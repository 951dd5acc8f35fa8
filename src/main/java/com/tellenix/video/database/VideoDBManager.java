/*
 * Reads and writes two kinds of video records through the VideoDBHelper database: download entries
 * in the downloadinfo table, and play-progress snapshots in VideoPlayInfo, whose whole bean is
 * stored as text in the VideoInfoBean column and parsed back with
 * VideoPlayInfoBean.objectFromData. Most single queries go through DbQuery with a row mapper,
 * while batch play-info writes and the pause update take the static lock around their own work.
 * Download listings are checked against files on disk, and entries whose file is gone are deleted
 * from both the table and DownloadInfoStore. Sync state is kept as the text 'true' or 'false' in
 * HasSync2Server.
 */
package com.tellenix.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tellenix.bean.eventbusmsg.VideoPlayInfoMessage;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.util.CollectionUtils;
import com.tellenix.util.LogUtil;
import com.tellenix.util.PreferenceHelper;
import com.tellenix.video.cache.DownloadInfoStore;
import com.tellenix.video.cache.MediaEncryptor;
import com.tellenix.video.cache.VideoFiles;
import com.tellenix.video.model.VideoDownloadInfo;
import com.tellenix.video.model.VideoPlayInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频相关操作
 */
public class VideoDBManager {
    public static final String TAG = "VideoDBManager";
    private static VideoDBManager instance;
    /**
     * Set once in the constructor, so a helper later discarded by VideoDBHelper.updateDbName is
     * not picked up here; resetVideoPlayInfoTable instead calls VideoDBHelper.getInstance each
     * time.
     */
    private static SQLiteOpenHelper dbHelper;

    /**
     * Package-visible and static, so it is shared by every caller; within this class only
     * saveVideoPlayInfoList and pauseUnfinishedDownloads take it.
     */
    static Lock lock = new ReentrantLock();

    private VideoDBManager(Context context) {
        dbHelper = VideoDBHelper.getInstance();
    }

    /**
     * 获取{@link VideoDBManager}实例对象，无需传上下文。
     */
    public static VideoDBManager getInstance() {
        return getInstance(null);
    }

    /**
     * 获取{@link VideoDBManager}实例对象，使用旧的方法，需要提供Context
     *
     * @see VideoDBManager#getInstance()
     */
    @Deprecated
    public static VideoDBManager getInstance(@Nullable Context context) {
        // The context argument is ignored; the helper comes from VideoDBHelper.getInstance, which
        // relies on VideoDBHelper.setApplication having run.
        if (instance == null) {
            synchronized (VideoDBManager.class) {
                if (instance == null)
                    instance = new VideoDBManager(null);
            }
        }
        return instance;
    }

    @NonNull
    private ContentValues toContentValues(VideoDownloadInfo videoDownloadInfo) {
        ContentValues values = new ContentValues();
        // An id of 0 is left out, so an insert leaves the id column to its default and an update
        // does not touch the stored id.
        if (videoDownloadInfo.getId() != 0) {
            values.put("id", videoDownloadInfo.getId());
        }
        values.put("videoId", videoDownloadInfo.getVideoId());
        values.put("title", videoDownloadInfo.getTitle());
        values.put("progress", videoDownloadInfo.getProgress());
        // progressText holds the whole download info as JSON from toJson, not only the progress
        // text.
        values.put("progressText", videoDownloadInfo.toJson());
        // The numeric state code stored here is what the status filters below compare against; a
        // null download status would throw at this point.
        values.put("status", videoDownloadInfo.getDownloadStatus().getStateCode());
        values.put("FileSize", videoDownloadInfo.getFileSize());
        values.put("ImageUrl", videoDownloadInfo.getImgUrl());
        values.put("UpdateTime", videoDownloadInfo.getUpdateTime());
        values.put("Duration", videoDownloadInfo.getDuration());
        return values;
    }

    private void notifyVideoPlayInfoChanged() {
        // 通知播放短记录发生变化
        EventBus.getDefault().post(new VideoPlayInfoMessage());
    }

    /**
     * 保存视频播放短记录的相关信息
     *
     * @param videoPlayInfoList   视频播放信息列表
     * @param hasSync2Server      数据是否已经同步到Server
     * @param sendChangedBroadcat 数据改变时，是否发送通知
     * @return 插入(或更新的数据) 返回更新的数据条数
     */
    public int saveVideoPlayInfoList(List<VideoPlayInfoBean> videoPlayInfoList, boolean hasSync2Server, boolean sendChangedBroadcat) {
        int resultCount = 0;
        if (!CollectionUtils.isEmpty(videoPlayInfoList)) {
            // REPLACE deletes any existing row that clashes with a uniqueness constraint and
            // inserts the new one, so saving the same key again overwrites it instead of adding a
            // duplicate.
            String insertSql = "REPLACE INTO " + "VideoPlayInfo" +
                    " ( " + "UpdateTime" + " , "
                    + "PriceId" + " , "
                    + "VideoId" + " , "
                    + "UnitId" + " , "
                    + "ChapterId" + " , "
                    + "HasSync2Server" + " , "
                    + "VideoInfoBean" +
                    " ) VALUES (?,?,?,?,?,?,?)";

            SQLiteDatabase database = null;
            SQLiteStatement sqLiteStatement = null;
            try {
                // The static lock is held for the whole transaction, so batch writes and
                // pauseUnfinishedDownloads do not interleave.
                lock.lock();
                database = dbHelper.getReadableDatabase();
                database.beginTransaction();
                sqLiteStatement = database.compileStatement(insertSql);
                for (VideoPlayInfoBean videoPlayInfo : videoPlayInfoList) {
                    // 如果已经看完此视频，需要重置:setPosition(0)
                    if (videoPlayInfo.isHasFinishWatch()) {
                        videoPlayInfo.setPosition(0L);
                    }
                    sqLiteStatement.bindLong(1, videoPlayInfo.getUpdataTime());
                    // Null ids are stored as placeholders: PriceId as "0", and UnitId and
                    // ChapterId as the text "null". That matches what String.valueOf gives for
                    // null in markVideoPlayInfosSynced.
                    sqLiteStatement.bindString(2, videoPlayInfo.getPriceId() == null ? "0" : videoPlayInfo.getPriceId());
                    sqLiteStatement.bindString(3, videoPlayInfo.getVideoId());
                    sqLiteStatement.bindString(4, videoPlayInfo.getUnitId() == null ? "null" : videoPlayInfo.getUnitId());
                    sqLiteStatement.bindString(5, videoPlayInfo.getChapterId() == null ? "null" : videoPlayInfo.getChapterId());
                    // Stored as the text "true" or "false"; getUnsyncedVideoPlayInfos selects the
                    // rows that are not 'true'.
                    sqLiteStatement.bindString(6, String.valueOf(hasSync2Server));
                    // The bean's toString output is what readers later pass to objectFromData, so
                    // the two must keep the same format.
                    sqLiteStatement.bindString(7, videoPlayInfo.toString());
                    sqLiteStatement.execute();
                    sqLiteStatement.clearBindings();
                    resultCount++;
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.error(TAG, e);
                // On any failure setTransactionSuccessful is never reached, so endTransaction
                // rolls back every row and the count is reported as 0, even if some rows had
                // executed.
                resultCount = 0;
            } finally {
                if (sqLiteStatement != null) sqLiteStatement.close();
                if (database != null) {
                    database.endTransaction();
                }
                lock.unlock();

                // The event is posted after the lock is released, and only when at least one row
                // was committed; after a rollback resultCount is 0, so nothing is posted.
                if (resultCount != 0 && sendChangedBroadcat) {
                    notifyVideoPlayInfoChanged();
                }
            }
        }
        return resultCount;
    }


    public VideoDownloadInfo getDownloadInfo(String videoId) {
        String where = "videoId = ?";
        // Null columns selects the full row for DownloadInfoRowMapper.
        return new DbQuery().queryForObject(new DownloadInfoRowMapper(), "downloadinfo", null, where, new String[]{videoId}, null, null, null, null);
    }

    @Nullable
    public VideoPlayInfoBean getVideoPlayInfo(String chapterId, String videoId) {
        // Matches on both ChapterId and VideoId; a row saved with a null chapter holds ChapterId
        // "null", so the string "null" finds it.
        String whereClause = String.format("%s=? AND %s=?", "ChapterId", "VideoId");
        return new DbQuery().queryForObject(new DbQuery.RowMapper<VideoPlayInfoBean>() {
            @Override
            public VideoPlayInfoBean mapRow(Cursor cursor, int rowNum) {
                return VideoPlayInfoBean.objectFromData(cursor.getString(0));
            }
        }, "VideoPlayInfo", new String[]{"VideoInfoBean"}, whereClause, new String[]{chapterId, videoId}, null, null, null, null);
    }

    /**
     * 过滤本地并不存在已下载文件，当文件不存在时，删除数据库下载记录。传入的列表参数会被修改。
     */
    public List<VideoDownloadInfo> filterExistingDownloads(List<VideoDownloadInfo> downloads) {
        // Each file path comes from the entry's title. A missing file deletes the row right away,
        // and the entry is removed from the list after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException. A FileSize of 0 is filled from the
        // file length in memory only and is not written back. The same list object is returned;
        // null or empty input comes back unchanged.
        if (!CollectionUtils.isEmpty(downloads)) {
            List<VideoDownloadInfo> notExistList = new ArrayList<>();
            for (VideoDownloadInfo info : downloads) {
                String filePath = VideoFiles.getVideoFilePath(info.getTitle());
                File file = new File(filePath);
                if (!file.exists()) {
                    notExistList.add(info);
                    deleteDownloadInfo(info.getVideoId());
                } else if (info.getFileSize() == 0) {
                    info.setFileSize(file.length());
                }
            }

            if (!CollectionUtils.isEmpty(notExistList)) {
                downloads.removeAll(notExistList);
            }
        }
        return downloads;
    }


    /**
     * 根据视频id列表查询出视频的播放信息
     *
     * @param videoIds
     * @return 返回并发Map
     */
    public ConcurrentHashMap<String, VideoPlayInfoBean> getVideoPlayInfosByVideoIds(ArrayList<String> videoIds) {
        // Returns null for a null or empty id list; otherwise returns a map, which is empty when
        // nothing matched or the query failed.
        ConcurrentHashMap<String, VideoPlayInfoBean> videoPlayInfoMap = null;
        if (!CollectionUtils.isEmpty(videoIds)) {
            videoPlayInfoMap = new ConcurrentHashMap<>();
            Cursor cursor = null;
            try {
                StringBuilder inSelectSb = new StringBuilder();
                // One placeholder per id: for three ids the builder holds "?,?,?," and the
                // substring drops the trailing comma to give "?,?,?".
                for (int i = 0; i < videoIds.size(); i++) {
                    inSelectSb.append("?").append(",");
                }

                // 去掉最后一个逗号
                String inSelectStr = inSelectSb.substring(0, inSelectSb.length() - 1);

                SQLiteDatabase database = dbHelper.getReadableDatabase();
                cursor = database.query("VideoPlayInfo", new String[]{"VideoInfoBean"},
                        "VideoId in(" + inSelectStr + ")", videoIds.toArray(new String[0]), null, null, null, null);

                while (cursor.moveToNext()) {
                    String videoInfoJson = cursor.getString(0);
                    VideoPlayInfoBean videoPlayInfoBean = null;
                    if (!TextUtils.isEmpty(videoInfoJson)) {
                        videoPlayInfoBean = VideoPlayInfoBean.objectFromData(videoInfoJson);
                    }

                    // 把视频播放短记录以视频ID作为key，存入ConcurrentHashMap
                    if (videoPlayInfoBean != null) {
                        // Keyed by the id inside the parsed bean; when several rows share a
                        // VideoId, the one read last wins.
                        videoPlayInfoMap.put(videoPlayInfoBean.getVideoId(), videoPlayInfoBean);
                    }
                }
            } catch (Exception e) {
                LogUtil.error(VideoDBManager.class, e);
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return videoPlayInfoMap;
    }

    public boolean insertDownloadInfo(VideoDownloadInfo videoDownloadInfo) {
        ContentValues values = toContentValues(videoDownloadInfo);
        return new DbQuery().insert("downloadinfo", null, values) != 0;
    }

    /**
     * 保存视频短记录
     *
     * @param videoPlayInfo       视频短记录
     * @param isEncryptVideoTitle 是否加密视频标题
     * @param sendChangedBroadcat 数据库内容改变时，是否发送广播
     * @return 存入数据库是否成功
     */
    public boolean saveVideoPlayInfo(VideoPlayInfoBean videoPlayInfo, boolean isEncryptVideoTitle, boolean sendChangedBroadcat) {
        boolean isSuccess = false;
        if (videoPlayInfo != null) {
            ArrayList<VideoPlayInfoBean> arrayList = new ArrayList<>();
            arrayList.add(videoPlayInfo);
            if (isEncryptVideoTitle) {
                MediaEncryptor.encrypt(videoPlayInfo.getTitle());
            }
            // Always saved as not yet synced. Success means exactly one row was written, so any
            // failure, which resets the count to 0, returns false.
            isSuccess = saveVideoPlayInfoList(arrayList, false, sendChangedBroadcat) == 1;
        }
        return isSuccess;
    }

    public ConcurrentHashMap<String, VideoDownloadInfo> getDownloadInfoMap(String videoIds) {
        ConcurrentHashMap<String, VideoDownloadInfo> downloadInfoMap = new ConcurrentHashMap<>();

        // videoIds is pasted into the IN list as given, so the caller must pass an already quoted,
        // comma-separated list such as 'a','b'.
        String where = " videoId in (" + videoIds + ")";
        List<VideoDownloadInfo> downloads = new DbQuery().queryForList(new DownloadInfoRowMapper(), "downloadinfo", null, where, null, null, null, null, null);
        if (!CollectionUtils.isEmpty(downloads)) {
            for (VideoDownloadInfo download : downloads) {
                // A later row with the same videoId replaces an earlier one in the map.
                downloadInfoMap.put(download.getVideoId(), download);
            }
        }

        return downloadInfoMap;
    }

    /**
     * 将正在下载和等待下载的设置为暂停状态
     */
    public void pauseUnfinishedDownloads() {
        // Rows in the Downloading or Waiting state become Paused. The state codes are passed as
        // strings because selectionArgs are strings, and errors are logged and swallowed.
        try {
            lock.lock();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", DownloadStatus.Paused.getStateCode());
            db.update("downloadinfo", contentValues, "status =? OR  status =?", new String[]{"" + DownloadStatus.Downloading.getStateCode(), "" + DownloadStatus.Waiting.getStateCode()});
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        } finally {
            lock.unlock();
        }
    }

    public void markVideoPlayInfosSynced(final List<VideoPlayInfoBean> list) {
        if (!CollectionUtils.isEmpty(list)) {
            new DbQuery().executeTransaction(new DbQuery.TransactionCallback() {
                @Override
                public long doInTransaction(SQLiteDatabase db) {
                    for (VideoPlayInfoBean info : list) {
                        // Both key columns are written back with the same values they are matched
                        // on, so only HasSync2Server changes. CONFLICT_IGNORE skips a row whose
                        // update would break a constraint instead of failing the batch.
                        String whereClause = String.format("%s=? AND %s=?", "ChapterId", "VideoId");

                        ContentValues cv = new ContentValues();
                        // String.valueOf turns a null chapter into "null", the same placeholder
                        // saveVideoPlayInfoList stores, so such rows still match.
                        cv.put("ChapterId", String.valueOf(info.getChapterId()));
                        cv.put("VideoId", String.valueOf(info.getVideoId()));
                        cv.put("HasSync2Server", "true");
                        db.updateWithOnConflict("VideoPlayInfo", cv, whereClause,
                                new String[]{String.valueOf(info.getChapterId()), String.valueOf(info.getVideoId())},
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    // Reports the list size, not the number of rows that matched.
                    return list.size();
                }
            });
        }
    }

    public boolean updateDownloadInfo(final VideoDownloadInfo downloadInfo) {
        final ContentValues values = toContentValues(downloadInfo);
        return new DbQuery().executeTransaction(new DbQuery.TransactionCallback() {
            @Override
            public long doInTransaction(SQLiteDatabase db) {
                // The callback returns 1 however many rows matched this videoId, including none.
                db.update("downloadinfo", values, "videoId =? ", new String[]{downloadInfo.getVideoId()});
                return 1L;
            }
        }) != 0;
    }


    public List<VideoDownloadInfo> getFinishedDownloads() {
        // The state code is concatenated into the SQL as a number.
        String where = "status = " + DownloadStatus.Finished.getStateCode();
        return new DbQuery().queryForList(new DownloadInfoRowMapper(), "downloadinfo", null, where, null, null, null, null, null);
    }


    public boolean saveOrUpdateDownloadInfo(VideoDownloadInfo downloadInfo) {
        // Returns true when a new row was inserted and false when an existing one was updated,
        // whether or not that write succeeded.
        VideoDownloadInfo info = getDownloadInfo(downloadInfo.getVideoId());
        boolean isNew = info == null;
        if (isNew) {
            insertDownloadInfo(downloadInfo);
        } else {
            updateDownloadInfo(downloadInfo);
        }
        return isNew;
    }


    public boolean deleteDownloadInfo(String videoId) {
        int row = new DbQuery().delete("downloadinfo", "videoId", videoId);
        // Also drops the entry from DownloadInfoStore so it stays in step with the table; the
        // return value reflects only the table delete.
        DownloadInfoStore.getInstance().deleteDownloadInfo(videoId);
        return row != 0;
    }

    @Deprecated
    public VideoPlayInfoBean getLatestVideoPlayInfoByPriceId(String priceId) {
        VideoPlayInfoBean videoPlayInfoBean = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // Takes the first row whose UpdateTime equals the newest UpdateTime among this
            // PriceId's rows. A null priceId becomes the text "null", and the result is null when
            // nothing matches or on error.
            cursor = database.rawQuery("SELECT VideoInfoBean FROM VideoPlayInfo WHERE UpdateTime = ( SELECT MAX( UpdateTime ) FROM VideoPlayInfo WHERE PriceId = ? )", new String[]{String.valueOf(priceId)});
            if (cursor.moveToNext()) {
                String videoInfoBeanJson = cursor.getString(cursor.getColumnIndex("VideoInfoBean"));
                videoPlayInfoBean = VideoPlayInfoBean.objectFromData(videoInfoBeanJson);
            }
        } catch (Exception e) {
            LogUtil.error(VideoDBManager.class, e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return videoPlayInfoBean;
    }


    public List<VideoDownloadInfo> getExistingFinishedDownloads() {
        // The same disk check as filterExistingDownloads, applied to finished downloads: missing
        // files delete their rows, and zero sizes are filled from disk in memory only.
        List<VideoDownloadInfo> finishedList = getFinishedDownloads();
        List<VideoDownloadInfo> notExistList = new ArrayList<>();
        for (VideoDownloadInfo videoDownloadInfo : finishedList) {
            String videoFilePath = VideoFiles.getVideoFilePath(videoDownloadInfo.getTitle());
            File videoFile = new File(videoFilePath);
            if (!videoFile.exists()) {
                notExistList.add(videoDownloadInfo);
                deleteDownloadInfo(videoDownloadInfo.getVideoId());
            } else if (videoDownloadInfo.getFileSize() == 0) {
                videoDownloadInfo.setFileSize(videoFile.length());
            }
        }

        if (!CollectionUtils.isEmpty(notExistList)) {
            finishedList.removeAll(notExistList);
        }
        return finishedList;
    }


    public VideoPlayInfoBean getVideoPlayInfoByVideoId(String videoId) {
        return new DbQuery().queryForObject(new DbQuery.RowMapper<VideoPlayInfoBean>() {
            @Override
            public VideoPlayInfoBean mapRow(Cursor cursor, int rowNum) {
                String videoInfoJson = cursor.getString(0);
                // Empty JSON maps to null instead of being parsed.
                return !TextUtils.isEmpty(videoInfoJson) ? VideoPlayInfoBean.objectFromData(videoInfoJson) : null;
            }
        }, "VideoPlayInfo", new String[]{"VideoInfoBean"}, "VideoId = ?", new String[]{String.valueOf(videoId)}, null, null, null, null);
    }


    public List<VideoDownloadInfo> getAllDownloads() {
        return new DbQuery().queryForList(new DownloadInfoRowMapper(), "downloadinfo", null, null, null, null, null, null, null);
    }


    public List<VideoDownloadInfo> getUnfinishedDownloads() {
        // Everything except Finished and Canceled, so Paused, Waiting and Downloading rows are all
        // included.
        String where = "status != " + DownloadStatus.Finished.getStateCode() + " AND " + "status != " + DownloadStatus.Canceled.getStateCode();
        return new DbQuery().queryForList(new DownloadInfoRowMapper(), "downloadinfo", null, where, null, null, null, null, null);

    }


    @Deprecated
    public ConcurrentHashMap<String, VideoPlayInfoBean> getVideoPlayInfosByPriceId(String priceId) {
        // A null or empty priceId returns null, not an empty map.
        if (TextUtils.isEmpty(priceId)) {
            return null;
        }

        ConcurrentHashMap<String, VideoPlayInfoBean> videoPlayInfoMap = new ConcurrentHashMap<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.query("VideoPlayInfo", new String[]{"VideoInfoBean"}, "PriceId =?", new String[]{priceId}, null, null, null);
            while (cursor.moveToNext()) {
                String videoInfoJson = cursor.getString(0);
                VideoPlayInfoBean videoPlayInfoBean = null;
                if (!TextUtils.isEmpty(videoInfoJson)) {
                    videoPlayInfoBean = VideoPlayInfoBean.objectFromData(videoInfoJson);
                }

                // 把视频播放短记录以视频ID作为key，存入ConcurrentHashMap
                if (videoPlayInfoBean != null) {
                    videoPlayInfoMap.put(videoPlayInfoBean.getVideoId(), videoPlayInfoBean);
                }
            }

        } catch (Exception e) {
            LogUtil.error(VideoDBManager.class, e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return videoPlayInfoMap;
    }


    public List<VideoDownloadInfo> getValidUnfinishedDownloads() {
        List<VideoDownloadInfo> unfinishedDownloads = getUnfinishedDownloads();
        // Relies on filterExistingDownloads changing the list in place; as a side effect, rows
        // whose file is missing are deleted.
        filterExistingDownloads(unfinishedDownloads);
        return unfinishedDownloads;
    }


    public ConcurrentHashMap<String, VideoPlayInfoBean> getVideoPlayInfosByChapterId(String chapterId) {
        // A null or empty chapterId returns null, not an empty map.
        if (TextUtils.isEmpty(chapterId)) {
            return null;
        }

        ConcurrentHashMap<String, VideoPlayInfoBean> videoPlayInfoMap = new ConcurrentHashMap<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.query("VideoPlayInfo", new String[]{"VideoInfoBean"}, "ChapterId =?", new String[]{chapterId}, null, null, null);
            while (cursor.moveToNext()) {
                String videoInfoJson = cursor.getString(0);
                VideoPlayInfoBean videoPlayInfoBean = null;
                if (!TextUtils.isEmpty(videoInfoJson)) {
                    videoPlayInfoBean = VideoPlayInfoBean.objectFromData(videoInfoJson);
                }

                // 把视频播放短记录以视频ID作为key，存入ConcurrentHashMap
                if (videoPlayInfoBean != null) {
                    videoPlayInfoMap.put(videoPlayInfoBean.getVideoId(), videoPlayInfoBean);
                }
            }

        } catch (Exception e) {
            LogUtil.error(VideoDBManager.class, e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return videoPlayInfoMap;
    }


    public List<VideoPlayInfoBean> getUnsyncedVideoPlayInfos() {
        DbQuery.RowMapper<VideoPlayInfoBean> videoPlayInfoRowMapper = new DbQuery.RowMapper<VideoPlayInfoBean>() {
            @Override
            public VideoPlayInfoBean mapRow(Cursor cursor, int rowNum) {
                return VideoPlayInfoBean.objectFromData(cursor.getString(0));
            }
        };
        // Rows whose HasSync2Server is SQL NULL are not returned either, because a comparison with
        // NULL is never true.
        return new DbQuery().queryForList(videoPlayInfoRowMapper, "VideoPlayInfo", new String[]{"VideoInfoBean"}, "HasSync2Server !='true' ", null, null, null, null, null);
    }

    public void resetVideoPlayInfoTable() {
        // Calls VideoDBHelper.getInstance directly instead of using dbHelper, so it follows the
        // current database name.
        SQLiteDatabase writableDatabase = VideoDBHelper.getInstance().getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            // Dropping and recreating the table in one transaction discards every play record at
            // once; the sync timestamp preference is removed as well, so it is not kept for the
            // emptied table.
            writableDatabase.execSQL("DROP TABLE IF EXISTS " + "VideoPlayInfo");
            writableDatabase.execSQL(VideoPlayInfoSql.createTableSql());
            writableDatabase.setTransactionSuccessful();
            PreferenceHelper.getPreferences().edit().remove("SyncVideoPlayInfoTimeStamp").apply();
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        } finally {
            writableDatabase.endTransaction();
        }
    }
}
