/*
 * Deletes a batch of downloads in the background while a horizontal progress dialog counts them
 * off. onPreExecute shows the dialog. doInBackground hands the items to deleteVideos, which first
 * publishes a sentinel so the dialog's maximum becomes the item count, then publishes each
 * finished count. onPostExecute dismisses the dialog, reports the done and remaining counts to the
 * subclass and refreshes the list when the context is the download screen. Unfinished items are
 * cancelled through the download service; finished ones have their files, database row and manager
 * entry removed here.
 */
package com.tellenix.video.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.SystemClock;

import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.service.VideoDownloadService;
import com.tellenix.ui.activity.VideoDownloadActivity;
import com.tellenix.video.cache.VideoFileUtil;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.OriginalVideoBean;
import com.tellenix.video.model.VideoDownloadInfo;

/**
 * 在后台删除视频,并显示删除进度条
 */
public abstract class VideoDeleteTask extends com.tellenix.task.base.BaseAsyncTask<VideoDownloadInfo, Integer, Integer> {

    private Context context;
    private final ProgressDialog progressDialog;
    /**
     * Set by deleteVideos before the sentinel is published, and read by updateProgress for the
     * maximum and by onDeleteComplete for the remaining count.
     */
    private int total;
    /**
     * Published once before any count, so updateProgress sets the maximum instead of the progress;
     * real counts start at 1.
     */
    private static final int MAX_PROGRESS_FLAG = 1000001;

    public VideoDeleteTask(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the dialog stays until onDeleteComplete dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("正在删除...");
        progressDialog.setIndeterminate(false);
    }


    /**
     * 删除视频
     *
     * @param params 需要删除的视频信息
     * @return 成功删除的数量
     */
    protected Integer deleteVideos(VideoDownloadInfo... params) {
        // On this path total is never set, so on a fresh task onDeleteComplete reports 0 done and
        // 0 remaining.
        if (params == null || params.length == 0) {
            return null;
        }
        int completeCount = 0;
        total = params.length;
        publishProgress(MAX_PROGRESS_FLAG);//刷新最大值

        for (VideoDownloadInfo item : params) {
            // An item not yet Finished is still owned by its downloader, so it is cancelled
            // through the service rather than deleted here. The 500 ms sleep spaces the actions:
            // four unfinished items take at least two seconds.
            if (item.getDownloadStatus() != DownloadStatus.Finished) {
                VideoDownloadService.startTaskAction(context, OriginalVideoBean.create(item), VideoActions.TaskAction.Cancel);
                SystemClock.sleep(500);//等待取消动作执行完
            } else {
                // Finished items are removed by title and by id, and notifyCanceled marks them
                // Canceled and tells the manager's listeners.
                VideoFileUtil.deleteFiles(item.getTitle());
                VideoDBManager.getInstance().deleteDownloadInfo(item.getVideoId());
                VideoDownloadManager.getInstance().notifyCanceled(item);
            }
            // Every item counts, whether it was cancelled or deleted, so a non-empty batch returns
            // params.length and the remaining count comes out 0.
            completeCount++;
            publishProgress(completeCount);
        }
        return completeCount;
    }

    public abstract void onDeleteProgress(int completeCount, int remainingCount);

    protected void onDeleteComplete(Integer completeCount) {
        super.onPostExecute(completeCount);
        progressDialog.dismiss();
        // The null from an empty batch is turned into 0 before the subtraction.
        completeCount = completeCount == null ? 0 : completeCount;
        int remainingCount = total - completeCount;
        onDeleteProgress(completeCount, remainingCount);
        if (context instanceof VideoDownloadActivity) {
            ((VideoDownloadActivity) context).refreshDownloadList();
        }
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        // Unboxes the published value; only the sentinel changes the maximum.
        if (values[0] == MAX_PROGRESS_FLAG) {
            progressDialog.setMax(total);
        } else {
            progressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected Integer doInBackground(VideoDownloadInfo... params) {
        return deleteVideos(params);
    }

    @Override
    protected void onPostExecute(Integer completeCount) {
        onDeleteComplete(completeCount);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
