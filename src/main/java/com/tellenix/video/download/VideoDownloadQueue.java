/*
 * Runs the scheduling and saving work of VideoDownloadManager on one lazily started HandlerThread
 * and reports results to DownloadCallback listeners on the main thread. postUpdate queues a save
 * of one info, and schedule queues the shared QueueUpdater pass. The pass drops stopped
 * downloaders from the running set, starts at most one pending downloader in creation-time order
 * while below the device limit, then compares the running set before and after to send count and
 * list updates and an all-finished notice. Saves and passes share one worker handler, so they run
 * one at a time in posting order. A pass that leaves nothing running clears queued passes and
 * stops the service.
 */
package com.tellenix.video.download;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.service.VideoDownloadService;
import com.tellenix.util.DeviceUtil;
import com.tellenix.util.LogUtil;
import com.tellenix.video.listener.DownloadCallback;
import com.tellenix.video.cache.DownloadInfoStore;
import com.tellenix.video.cache.MediaEncryptor;
import com.tellenix.video.cache.VideoFiles;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoDownloadInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class VideoDownloadQueue {

    public static final String TAG = "VideoDownloadQueue";

    private final Application appContext;
    private final VideoDownloadManager manager;
    private final VideoDBManager dao;
    private final Handler mainHandler;
    /**
     * Downloaders a pass has started and not yet removed; VideoDownloadManager.getTask and
     * getQueueSize read it from other threads.
     */
    Map<String, VideoDownloader> runningTasks = new ConcurrentSkipListMap<>();

    private static final boolean DEBUG = false;
    private static final long POLL_INTERVAL_MS = 100;
    private static long pollDelayMs = 500;
    /**
     * Static, so the most recent queue's device level sets them for all instances. For a level
     * other than 1 to 3 maxQueueSize keeps its earlier value, 0 if never set, and with 0
     * startPendingTasks returns at once.
     */
    private static int maxQueueSize;

    //线程相关
    private HandlerThread workerThread;
    private volatile Handler workerHandler;

    private static void configureByMemory(Context context) {
        int maxTasks = DeviceUtil.getDeviceLevel(context);
        // Level 1 allows one running download, 2 allows two and 3 allows three.
        switch (maxTasks) {
            case 1:
                maxQueueSize = 1;
                pollDelayMs = 1200;
                break;
            case 2:
                maxQueueSize = 2;
                pollDelayMs = 800;
                break;
            case 3:
                maxQueueSize = 3;
                pollDelayMs = 500;
                break;
            default:
                break;
        }
    }

    VideoDownloadQueue(Application context, VideoDownloadManager manager,
                       VideoDBManager dao) {
        configureByMemory(context);
        this.appContext = context;
        this.manager = manager;
        this.dao = dao;
        mainHandler = new Handler(context.getMainLooper());
    }


    /**
     * 状态更新
     */
    public void postUpdate(final String source, final VideoDownloadInfo info) {
        ensureWorkerThread();
        // Posted to the worker thread, so saves run in order with each other and with the passes.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                persistUpdate(source, info);
            }
        });
    }


    List<DownloadCallback> listeners = new ArrayList<>();

    void notifyListChanged(final List<VideoDownloadInfo> list) {
        // Listeners are called on the main thread with the list built on the worker thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onRunningTasksUpdated(list);
                }
            }
        });
    }


    private boolean paused;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void ensureWorkerThread() {
        // The handler is published last through the volatile field, so a caller that sees it
        // non-null finds the thread already started.
        if (workerHandler == null) {

            synchronized (VideoDownloadQueue.class) {
                if (workerThread == null) {

                    workerThread = new HandlerThread(TAG);
                    workerThread.start();

                    workerHandler = new Handler(workerThread.getLooper());
                }
            }
        }
    }

    /**
     * 执行对状态的更新
     *
     * @param action 执行的是哪个动作
     */
    public void persistUpdate(String action, VideoDownloadInfo info) {
        // A null info is ignored.
        if (info == null) {
            return;
        }
        boolean shouldPersistent = true;

        // Finished videos are encrypted by title and recorded in DownloadInfoStore, then still
        // saved below; Canceled ones lose their files and database row and are never saved.
        switch (info.getDownloadStatus()) {
            case Finished:
                MediaEncryptor.encrypt(info.getTitle());
                //记录下载信息
                DownloadInfoStore.getInstance().saveDownloadInfo(info);

                break;

            //文件还在下载时执行了取消
            case Canceled:
                VideoFiles.deleteVideo(info.getTitle());
                dao.deleteDownloadInfo(info.getVideoId());
                shouldPersistent = false;
                break;
            default:
                break;
        }

        //判断文件信息是否被删除过
        if (manager.downloadInfos.get(info.getVideoId()) != null && shouldPersistent) {
            // Only ids the manager still tracks are saved, so a save that runs after the manager
            // dropped an id does not write its row back.
            dao.saveOrUpdateDownloadInfo(info);
            LogUtil.info("VideoDownloadQueue " + action + " updateDownloadInfo " + System.currentTimeMillis(), info.toString());
        }

    }

    void notifyCountChanged(final List<VideoDownloadInfo> list) {

        // Counts Waiting and Downloading entries across all tracked infos, not only the given
        // list, which is passed on unchanged.
        int count = 0;
        for (VideoDownloadInfo info : manager.downloadInfos.values()) {
            if (info != null) {
                boolean waiting = info.getDownloadStatus() == DownloadStatus.Waiting;
                boolean downloading = info.getDownloadStatus() == DownloadStatus.Downloading;
                if (waiting | downloading) {
                    count++;
                }
            }
        }
        final int activeCount = count;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onActiveCountChanged(activeCount, list);
                }
            }
        });
    }

    /**
     * One shared instance is posted by schedule, so clearCallbacks can remove every queued pass
     * with removeCallbacks.
     */
    private class QueueUpdater implements Runnable {

        @Override
        public void run() {
            try {
                // Running ids without a tracked info are left out of both snapshots.
                List<VideoDownloadInfo> before = new ArrayList<>();
                for (String videoId : runningTasks.keySet()) {
                    VideoDownloadInfo info = manager.downloadInfos.get(videoId);
                    if (info != null) {
                        before.add(info);
                    }
                }
                removeStoppedTasks();
                // Stopped downloaders are removed before new ones start, so their slots count as
                // free in the same pass.
                startPendingTasks();
                onQueueIdle();
                List<VideoDownloadInfo> after = new ArrayList<>();
                for (String videoId : runningTasks.keySet()) {
                    VideoDownloadInfo info = manager.downloadInfos.get(videoId);
                    if (info != null) {
                        after.add(info);
                    }
                }
                // A failure while notifying is logged, and the pass still checks whether anything
                // is running.
                try {
                    notifyIfChanged(before, after);
                    notifyProgressChanged(before, after);
                    checkAllFinished();
                } catch (Exception e) {
                    LogUtil.error(TAG, e);
                }
                // When nothing is running, queued passes are dropped and the service is stopped
                // after this pass has reported; the next schedule call posts a fresh pass.
                if (runningTasks.isEmpty()) {
                    stopService();
                }

            } catch (Exception e) {
                // Any other failure in the pass also stops the service.
                LogUtil.error(TAG, e);
                stopService();
            }

        }

        /**
         * Fires onAllFinished when every tracked info is Finished; with no tracked infos the loop
         * is skipped, so each pass over an empty map fires it.
         */
        private void checkAllFinished() {
            for (VideoDownloadInfo video : manager.downloadInfos.values()) {
                if (video.getDownloadStatus() != DownloadStatus.Finished) {
                    return;
                }
            }
            notifyQueueFinished();
        }

        private void onTaskUpdate(VideoDownloadInfo info) {
        }

        private void onQueueIdle() {
        }

        private void notifyIfChanged(List<VideoDownloadInfo> before,
                                     List<VideoDownloadInfo> after) {
            // Compares membership only, through equals of VideoDownloadInfo and ignoring order:
            // [a, b] against [b, a] sends nothing.
            if (!before.containsAll(after) || !after.containsAll(before)) {
                notifyCountChanged(after);
            }
        }

        private void notifyProgressChanged(List<VideoDownloadInfo> before,
                                           List<VideoDownloadInfo> after) {
            // Both lists hold the live info objects and both sums are read now, so the sums differ
            // only when membership differs; the list is also sent when after has a member that
            // before lacks.
            int progressBefore = 0;
            int progressAfter = 0;
            for (int i = 0; i < before.size(); i++) {
                VideoDownloadInfo info = before.get(i);
                if (info == null) continue;
                progressBefore += info.getProgress();
            }

            for (int i = 0; i < after.size(); i++) {
                VideoDownloadInfo info = after.get(i);
                if (info == null) continue;
                progressAfter += info.getProgress();
            }

            if (progressBefore != progressAfter || !before.containsAll(after)) {
                notifyListChanged(after);
            }
        }

        /**
         * Removes only the queued passes before stopping the service; queued saves and main-thread
         * posts still run.
         */
        private void stopService() {
            clearCallbacks();
            VideoDownloadService.stopService(appContext);

        }

        /**
         * Drops Finished and Canceled entries from the manager's info and downloader maps and from
         * the running set.
         */
        private void removeFinishedTasks() {
            List<String> remove = new ArrayList<>();
            Map<String, VideoDownloadInfo> downloadInfos = manager.downloadInfos;
            for (VideoDownloadInfo info : downloadInfos.values()) {
                if (info.getDownloadStatus() == DownloadStatus.Finished
                        || info.getDownloadStatus() == DownloadStatus.Canceled) {
                    remove.add(info.getVideoId());
                }
            }
            for (String id : remove) {
                downloadInfos.remove(id);
                manager.downloadInfos.remove(id);
                manager.downloadTasks.remove(id);
                runningTasks.remove(id);
            }
        }

        private void startPendingTasks() {

            // At or above the device limit nothing starts: with a limit of 2 and two running, the
            // method returns here.
            if (runningTasks.size() >= maxQueueSize) return;

            List<String> remove = new ArrayList<>();
            Map<String, VideoDownloader> downloadTasks = manager.downloadTasks;
            Map<String, VideoDownloadInfo> downloadInfos = manager.downloadInfos;
            Collection<VideoDownloader> values = downloadTasks.values();
            ArrayList<Pair<VideoDownloadInfo, VideoDownloader>> pairs =
                    new ArrayList<>(downloadTasks.size());
            for (VideoDownloader task : values) {
                // Pairs each downloader with the manager's info, so they can be ordered by the
                // info's creation time, oldest first.
                pairs.add(new Pair<>(downloadInfos.get(task.getVideoId()), task));
            }

            Collections.sort(pairs, new CreateTimeComparator());

            // At most one downloader starts per pass: with three Waiting and a limit of three,
            // three passes are needed before all three run.
            boolean started = false;
            for (Pair<VideoDownloadInfo, VideoDownloader> pair : pairs) {
                VideoDownloadInfo info = pair.first;
                VideoDownloader task = pair.second;

                // The downloader's status and the info's status must agree: a Paused downloader
                // resumes only when its info is Waiting, and a Waiting one starts unless its info
                // is Paused. Error, Finished and Canceled downloaders are dropped from
                // downloadTasks, but only those reached before the loop stops at the first start.
                switch (task.getDownloadStatus()) {
                    case Paused:
                        if (info.getDownloadStatus() == DownloadStatus.Waiting) {
                            runningTasks.put(task.getVideoId(), task);
                            task.resume();
                            started = true;
                        }
                        break;
                    case Waiting:
                        if (info.getDownloadStatus() != DownloadStatus.Paused) {
                            runningTasks.put(task.getVideoId(), task);
                            task.start();
                            started = true;
                        }
                        break;
                    case Error:
                    case Finished:
                    case Canceled:
                        remove.add(task.getVideoId());
                        break;
                    default:
                        break;
                }

                if (started) {
                    //每次只启动一个任务
                    break;
                }
            }

            for (String id : remove) {
                downloadTasks.remove(id);
            }
        }

        private void removeStoppedTasks() {
            List<String> remove = new ArrayList<>();
            Collection<VideoDownloader> values = runningTasks.values();
            Map<String, VideoDownloadInfo> infos = manager.downloadInfos;
            for (VideoDownloader task : values) {
                // A running downloader leaves the set when its status code is no longer
                // Downloading or it was cancelled; an id added twice is simply removed once.
                if (task.getStatus() != DownloadStatus.Downloading.getStateCode() || task.isCancelled()) {
                    remove.add(task.getVideoId());
                }
                VideoDownloadInfo info = infos.get(task.getVideoId());
                if (info != null) {
                    boolean error = task.getStatus() == DownloadStatus.Downloading.getStateCode()//这种情况下该任务还没有停止
                            && info.getDreamwinException() != null;//且该downloadinfo保存了一个error
                    if (error) {
                        remove.add(task.getVideoId());
                    }
                }
            }

            for (String id : remove) {
                runningTasks.remove(id);
            }
        }
    }

    //用于将任务按照创建时间排序
    class CreateTimeComparator implements Comparator<Pair<VideoDownloadInfo, VideoDownloader>> {

        @Override
        public int compare(Pair<VideoDownloadInfo, VideoDownloader> lhs, Pair<VideoDownloadInfo, VideoDownloader> rhs) {

            // Ascending creation time, so the oldest download is considered first.
            return Long.compare(lhs.first.getCreateTimeStamp(), rhs.first.getCreateTimeStamp());
        }
    }

    QueueUpdater updater = new QueueUpdater();

    /**
     * 开启下载任务
     */
    public void schedule() {
        // Each call queues another pass, which runs on the worker thread after any saves posted
        // before it.
        ensureWorkerThread();
        workerHandler.post(updater);
    }

    /**
     * Removes only the queued passes; queued saves and listener posts still run, so every status
     * change reaches the database and the listeners.
     */
    public void clearCallbacks() {
        // Before the worker thread exists there is nothing to remove.
        if (workerHandler != null) {
            workerHandler.removeCallbacks(updater);
        }

    }

    /**
     * Posted to the main thread like every other listener callback here.
     */
    void notifyQueueFinished() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onAllFinished();
                }
            }
        });
    }
}
