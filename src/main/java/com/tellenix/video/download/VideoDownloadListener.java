/*
 * Receives SDK download callbacks for one video, writes them into that video's VideoDownloadInfo
 * and forwards them to a DownloadStatusListener. Progress is throttled: a report is forwarded only
 * when the configured interval has passed since the last forwarded one, and the speed is computed
 * over that gap. Status reports are converted to DownloadStatus and ignored once the info holds
 * Error, and a Finished report below 90 percent becomes Error. Cancel and exception callbacks set
 * the matching status and forward at once.
 */
package com.tellenix.video.download;

import com.bokecc.sdk.mobile.download.DownloadListener;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.util.LogUtil;
import com.tellenix.video.listener.DownloadStatusListener;
import com.tellenix.video.model.VideoDownloadInfo;

/**
 * 下载监听器<br/>
 * <b>需要自己做进度节流<b/>
 */
public class VideoDownloadListener implements DownloadListener {

    private final VideoDownloadInfo info;

    private final DownloadStatusListener callback;

    /**
     * 上次更新时间
     */
    private long lastUpdateTime = -1;

    /**
     * Progress of the latest report, including one the throttle dropped; handleStatus checks it.
     */
    private int latestProgress;

    //进度节流间隔
    private final int intervalMillis;

    /**
     * Fewer allowed tasks means slower updates: level 1 gives 1000 ms, 2 gives 800, 3 gives 500,
     * and any other value falls back to 800.
     */
    public VideoDownloadListener(VideoDownloadInfo info, DownloadStatusListener callback,int maxTasks) {
        this.info = info;
        this.callback = callback;

        switch (maxTasks){
            case 1:
                intervalMillis = 1000;
                break;
            case 2:
                intervalMillis = 800;
                break;
            case 3:
                intervalMillis = 500;
                break;
            default:
                intervalMillis = 800;
                break;
        }
    }

    @Override
    public void handleCancel(String videoId) {
        // Forwards with the info's own id.
        info.setDownloadStatus(DownloadStatus.Canceled);
        callback.onCanceled(info.getVideoId(), info);
    }

    @Override
    public void handleException(DreamwinException e, int state) {

        LogUtil.error(VideoDownloadListener.class,e);
        info.setDownloadStatus(DownloadStatus.Error);
        info.setDreamwinException(e);
        callback.onException(info.getVideoId(),info);
    }

    @Override
    public void handleProcess(long currentFileSize, long fileSize, String videoId) {
        long currentTime = System.currentTimeMillis();
        // Rounds to the nearest percent: 1234 of 10000 gives 12.34 + 0.5, cast to 12. With
        // fileSize 0 the double division gives NaN (cast to 0) or infinity (cast to
        // Integer.MAX_VALUE).
        latestProgress = (int) ((double) currentFileSize * 100 / fileSize + 0.5);

        //计算速度用的间隔最多取2016毫秒
        lastUpdateTime = Math.max(lastUpdateTime, currentTime - 1500 - 516);
        // lastUpdateTime has just been clamped to at most 2016 ms back, so the first report (the
        // field starts at -1) and any report after a long silence pass with a gap of 2016 ms.
        if (currentTime - lastUpdateTime >= intervalMillis) {
            int progress = latestProgress;
            //处理速度
            long timeCost = currentTime - lastUpdateTime;
            // Growth is measured against the size stored at the last forwarded report, not at the
            // last call.
            long fileSizeIncrease = currentFileSize - info.getCurrentFileSize();

            if (info.getCurrentFileSize() == currentFileSize) {
                fileSizeIncrease = 0;
            }

            // Converts the gap to whole seconds, at least 1: 800 ms becomes 1 s and 2016 ms
            // becomes 2 s, so 4000 gained over 2016 ms gives a speed of 2000.
            timeCost = timeCost / 1000 == 0 ? 1 : timeCost / 1000;
            info.setDownloadSpeed(fileSizeIncrease / timeCost);
            info.setProgress(progress);
            info.setCurrentFileSize(currentFileSize);
            info.setFileSize(fileSize);
            // Any forwarded progress marks the info Downloading.
            info.setDownloadStatus(DownloadStatus.Downloading);

            LogUtil.debug(info.getTitle(),"progress:"+progress);
            // The timestamp moves only when a report is forwarded, so dropped reports do not reset
            // the interval.
            lastUpdateTime = currentTime;
            callback.onProgressChanged(info.getVideoId(), info);

        }
    }

    @Override
    public void handleStatus(String videoId, int statusCode) {
        //出现异常之后不再更新状态
        if(info.getDownloadStatus()==DownloadStatus.Error){
            // An earlier Error, from handleException or a short Finished, is never overwritten by
            // a later status.
            return;
        }

        DownloadStatus status = DownloadStatus.convertFromStatusCode(statusCode);

        //进度不足90时的完成视为错误
        if(status==DownloadStatus.Finished){
            // The progress checked here is the latest report, even one the throttle dropped.
            if(latestProgress<90){
                // latestProgress starts at 0, so a Finished report before any progress report also
                // counts as Error.
                status = DownloadStatus.Error;
            }
        }

        info.setDownloadStatus(status);
        callback.onStatusChanged(info.getVideoId(),status, info);
        LogUtil.info("VideoDownloadQueue  VideoDownloadListener  handleStatus",info.toString());
    }

}
