/*
 * Process-wide singleton that tracks every known download in downloadInfos and its SDK downloader
 * in downloadTasks, both keyed by video id, and turns add, pause, resume, retry and cancel
 * requests into status changes. Most changes go through notifyAndUpdate, which posts the info to
 * the registered listeners on the main thread and hands it to VideoDownloadQueue to save and to
 * run a scheduling pass; the queue decides which downloaders actually start. The same instance
 * receives the per-video listener callbacks and feeds them back through that path, while progress
 * takes notifyProgress, which saves but does not schedule. init must run before the first
 * getInstance.
 */
package com.tellenix.video.download;

import android.app.Application;
import android.os.Handler;

import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.enumerate.JoinDownloadHubStatus;
import com.tellenix.util.CollectionUtils;
import com.tellenix.util.DeviceUtil;
import com.tellenix.util.LogUtil;
import com.tellenix.util.MemoryUtil;
import com.tellenix.util.ToastUtil;
import com.tellenix.video.listener.DownloadCallback;
import com.tellenix.video.listener.DownloadQueueListener;
import com.tellenix.video.listener.DownloadStatusListener;
import com.tellenix.video.listener.ManagerActionListener;
import com.tellenix.video.listener.ManagerListener;
import com.tellenix.video.cache.VideoFileUtil;
import com.tellenix.video.cache.VideoFiles;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.OriginalVideoBean;
import com.tellenix.video.model.VideoDownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * 当使用视频下载时,请使用此类
 *
 */
public class VideoDownloadManager implements ManagerListener,
        DownloadStatusListener, ManagerActionListener
{
    public static final String TAG = "VideoDownloadManager";

    //单例相关
    private static volatile VideoDownloadManager instance;
    private VideoDownloadManager()
    {
        VideoFileUtil.init();
    }

    /**
     * The instance initializer reads this for the queue, the main-thread Handler and the device
     * level, so getInstance before init fails there with a NullPointerException.
     */
    private static Application appContext;

    public static void init(Application context)
    {
        appContext = context;
    }


    /**
     * Info per video id for every tracked download; the queue's worker thread reads and removes
     * entries during its passes, which the concurrent map allows while other threads iterate.
     */
    Map<String, VideoDownloadInfo> downloadInfos = new ConcurrentSkipListMap<>();
    /**
     * Downloader per video id; a scheduling pass picks from here what to start and drops entries
     * whose downloader reached Error, Finished or Canceled.
     */
    Map<String, VideoDownloader> downloadTasks = new ConcurrentSkipListMap<>();
    /**
     * Iterated by index inside runnables posted to the main thread, so listeners are always called
     * there.
     */
    final List<DownloadQueueListener> listeners = new ArrayList<>();
    private VideoDBManager dao;
    private final VideoDownloadQueue queue;//单线程维护你的任务
    private final Handler mainHandler;
    /**
     * Device level handed to each VideoDownloadListener to choose its progress throttle interval.
     */
    final int maxTasks;

    //初始化相关
    {
        // The instance initializer runs before the constructor body, so the queue and handler
        // exist before VideoFileUtil.init.
        dao = VideoDBManager.getInstance();
        queue = new VideoDownloadQueue(appContext, this, dao);
        mainHandler = new Handler(appContext.getMainLooper());
        maxTasks = DeviceUtil.getDeviceLevel(appContext);
    }

    /**
     * Reuses a downloader found by getTask, or creates one whose listener reports back to this
     * manager. For an Error info the downloader is reset and the exception cleared, because
     * removeStoppedTasks drops a running downloader whose info still holds one. Setting Waiting
     * and calling notifyAndUpdate queues a save and a pass; the pass, not this method, starts the
     * download when a slot is free.
     */
    private void startDownload(OriginalVideoBean creator, VideoDownloadInfo info) {
        VideoDownloader task = getTask(creator.getPolyvId());

        if (task == null) {
            task = VideoDownloader.create(creator, new VideoDownloadListener(info, this,maxTasks));
            downloadTasks.put(info.getVideoId(), task);
        }

        if (info.getDownloadStatus() == DownloadStatus.Error) {
            task.reset();
            info.setDreamwinException(null);
        }

        info.setDownloadStatus(DownloadStatus.Waiting);
        notifyAndUpdate("performDownload", info);
    }

    public static VideoDownloadManager getInstance()
    {
        // Double-checked locking on the volatile field, using the same class lock that add, pause
        // and cancel hold.
        if (instance == null)
        {
            synchronized (VideoDownloadManager.class)
            {
                if (instance == null)
                {
                    instance = new VideoDownloadManager();
                }
            }
        }
        return instance;
    }

    private boolean isNewTask(VideoDownloadInfo info)
    {
        return downloadInfos.get(info.getVideoId()) == null
                && info.getDownloadStatus() != DownloadStatus.Canceled;
    }


    public JoinDownloadHubStatus addToDownloadHub(OriginalVideoBean creator)
    {
        // Holds the class lock for the whole check-and-start, so two calls for the same id cannot
        // both create an info.
        synchronized (VideoDownloadManager.class)
        {
            if (creator == null) {
                ToastUtil.show(JoinDownloadHubStatus.Failed.getStr());
                return JoinDownloadHubStatus.Failed;
            }

            // An existing entry is reused with its status, so a Finished one is refused below with
            // HasDownloaded.
            VideoDownloadInfo info = downloadInfos.get(creator.getPolyvId());
            if (info == null) {
                info = VideoDownloadInfo.create(creator);
                downloadInfos.put(creator.getPolyvId(), info);
            }

            if (info.getDownloadStatus() == DownloadStatus.Finished) {
                ToastUtil.show(JoinDownloadHubStatus.HasDownloaded.getStr());
                return JoinDownloadHubStatus.HasDownloaded;
            }

            // The new entry is already in the map, so its own remaining size counts in
            // getAvailableStorage. When space is short the entry is removed even if it existed
            // before this call, which is how retryDownload can later find no info.
            if (getAvailableStorage() < 300) {
                downloadInfos.remove(info.getVideoId());
                ToastUtil.show(JoinDownloadHubStatus.NotEnoughMemory.getStr());
                return JoinDownloadHubStatus.NotEnoughMemory;
            }

            startDownload(creator, info);
        }
        return JoinDownloadHubStatus.Success;
    }


    public VideoDownloader getTask(String id)
    {
        VideoDownloader task = downloadTasks.get(id);
        // Falls back to the running set, which still holds a downloader after cancelDownload or a
        // pass has removed it from downloadTasks, until removeStoppedTasks drops it.
        return  task == null ? queue.runningTasks.get(id) : task;
    }

    public void restoreFromDao()
    {
        // Only unfinished downloads are read; a null or empty result leaves the map unchanged.
        List<VideoDownloadInfo> list = VideoDBManager
                .getInstance()
                .getUnfinishedDownloads();
        if (!CollectionUtils.isEmpty(list))
        {
            for (VideoDownloadInfo info : list)
            {
                // Rows from the database fill in the ids not tracked yet; a tracked entry is the
                // one its downloader updates, so it stays.
                downloadInfos.putIfAbsent(info.getVideoId(), info);
            }
        }
    }


    /**保存观察者**/
    public void addListener(DownloadQueueListener listener)
    {
        // A listener added twice is called twice per event, and removeListener removes one
        // registration.
        listeners.add(listener);
    }
    public void addQueueListener(DownloadCallback listener)
    {
        queue.listeners.add(listener);
    }



    /**
     * Sets Canceled and tells the manager's listeners only. Unlike notifyAndUpdate it queues no
     * save and no pass, so the caller removes files and the database row itself, as
     * VideoDeleteTask does.
     */
    public void notifyCanceled(final VideoDownloadInfo info) {
        info.setDownloadStatus(DownloadStatus.Canceled);
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < listeners.size(); i++)
                {
                    listeners.get(i).onDownloadStatusChanged(info.getVideoId(),
                            info.getDownloadStatus(), info);
                }
            }
        });
    }

    /**
     * 当VideoDownloadListener的状态改变的时候触发
     */
    @Override
    public void onStatusChanged(String videoId, DownloadStatus status, final VideoDownloadInfo info)
    {
        notifyAndUpdate("handleDownloadActionStatusChange",info);
    }

    /**
     * Listeners get the shared info object, so they read its status as it is when the post runs on
     * the main thread. postUpdate is queued before schedule on the same worker handler, so the
     * save runs before the pass that may start or drop the downloader.
     */
    public void notifyAndUpdate(final String action, final VideoDownloadInfo info) {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < listeners.size(); i++)
                {
                    listeners.get(i).onDownloadStatusChanged(info.getVideoId(),
                            info.getDownloadStatus(), info);
                }
            }
        });
        queue.postUpdate(action, info);
        queue.schedule();
    }

    public void removeListener(DownloadQueueListener listener)
    {
        listeners.remove(listener);
    }

    public void removeQueueListener(DownloadCallback listener)
    {
        queue.listeners.remove(listener);
    }


    public void resumeDownload(OriginalVideoBean creator)
    {
        // An info created here is not put in the map; when no downloader exists, addToDownloadHub
        // creates and stores its own.
        VideoDownloadInfo info = downloadInfos.get(creator.getPolyvId());
        if(info==null){
            info = VideoDownloadInfo.create(creator);
        }
        if (getTask(info.getVideoId()) == null)
        {
            //如果为null,说明在cancel中将任务删除了
            addToDownloadHub(creator);
        }
        else
        {
            // With a downloader present, Waiting lets the next pass resume a Paused downloader or
            // start a Waiting one.
            info.setDownloadStatus(DownloadStatus.Waiting);
            notifyAndUpdate("resume",info);
        }
    }

    public void pauseDownload(String videoId)
    {
        synchronized (VideoDownloadManager.class)
        {
            final VideoDownloadInfo info = downloadInfos.get(videoId);

            // An unknown id is ignored.
            if (info != null)
            {
                VideoDownloader task = getTask(info.getVideoId());

                // The downloader is paused only while its status is Downloading; the info is marked
                // Paused either way.
                if (task != null
                        && task.getStatus() == DownloadStatus.Downloading.getStateCode())
                {
                    task.pause();
                }
                info.setDownloadStatus(DownloadStatus.Paused);
                notifyAndUpdate("pause",info);

            }

        }
    }

    /**
     * Used for throttled progress: saves the info and calls onDownloadInfoChanged, but posts no
     * scheduling pass.
     */
    public void notifyProgress(String action, final VideoDownloadInfo info) {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < listeners.size(); i++)
                {
                    listeners.get(i).onDownloadInfoChanged(info.getVideoId(),
                            info);
                }
            }
        });
        queue.postUpdate(action, info);
    }

    /**
     * 获取所有可用的下载插槽
     */
    public int getAvailableSlots() {
        final long ONE_VIDEO_SIZE = 200;
        // One video is reckoned at 200 units of available space, and one slot is held back: 1000
        // gives 1000 / 200 - 1 = 4 slots, and 150 gives 0 - 1, clamped to 0.
        int availableSlots = (int) (MemoryUtil.getAvailableSpace() / ONE_VIDEO_SIZE) - 1;

        return availableSlots <= 0 ? 0 : availableSlots;
    }

    public void retryDownload(OriginalVideoBean creator) {
        VideoDownloadInfo info = downloadInfos.get(creator.getPolyvId());
        // The info is missing when addToDownloadHub removed it for lack of space; the downloader
        // is still reset and the add retried.
        if (info == null) {
            LogUtil.info(TAG, "downloadinfo==null:must case of memorey not enough");
        }
        else {
            // After more than five retries with the video files present a hint is shown, but the
            // retry still goes ahead and the count keeps rising.
            if (info.getErrorRetryTimes() > 5 && VideoFiles.isDownloaded(creator.getTitle())) {
                ToastUtil.show("下载错误，请删除视频文件后，重试");
            }
            info.addErrorRetryTimes();
            LogUtil.info(TAG, "errorRetryTimes:" + info.getErrorRetryTimes());
        }

        VideoDownloader task = getTask(creator.getPolyvId());
        if (task != null) {
            // Resetting here also covers a downloader whose info is gone, where startDownload
            // would see no Error status.
            task.reset();
            if (info != null) info.setDreamwinException(null);
        }

        addToDownloadHub(creator);
    }

    public void cancelDownload(String videoId)
    {
        synchronized (VideoDownloadManager.class)
        {
            // The downloader is cancelled and dropped from downloadTasks first, so no pass can
            // start it again; it stays in the running set until removeStoppedTasks sees it
            // cancelled.
            VideoDownloader task = getTask(videoId);
            if (task != null)
            {
                task.cancel();
            }

            downloadTasks.remove(videoId);

            //立即删除数据库中的下载信息
            dao.deleteDownloadInfo(videoId);

            final VideoDownloadInfo info = downloadInfos.get(videoId);

            if (info != null)
            {
                info.setDownloadStatus(DownloadStatus.Canceled);
                VideoFiles.deleteVideo(info.getTitle());
                // The post and the save capture the info, so listeners still get Canceled after
                // the entry leaves the map, and the queued save takes its Canceled branch and
                // writes no row.
                notifyAndUpdate("cancel",info);
                downloadInfos.remove(videoId);
            }
        }
    }
    @Override
    public JoinDownloadHubStatus performAdd(OriginalVideoBean creator)
    {
        return addToDownloadHub(creator);
    }
    @Override
    public void performCancel(OriginalVideoBean creator)
    {
        cancelDownload(creator.getPolyvId());
    }
    @Override
    public void performPause(OriginalVideoBean creator)
    {
        pauseDownload(creator.getPolyvId());
    }
    @Override
    public void performResume(OriginalVideoBean creator)
    {
        resumeDownload(creator);

    }
    @Override
    public void performRetry(OriginalVideoBean creator)
    {
        retryDownload(creator);

    }
    @Override
    public void pauseAllDownloads()
    {
        pauseActiveTasks();
    }
    @Override
    public void restoreAllDownloads()
    {
        restoreAllTasks();
    }
    /**
     * Pause, stop and suspend all map to pauseActiveTasks.
     */
    @Override
    public void stopAllDownloads()
    {
        pauseActiveTasks();
    }
    /**
     * Runs cancelAllTasks on the calling thread.
     */
    public void cancelAllTasksAsync()
    {
        cancelAllTasks();
    }
    @Override
    public void suspendAllDownloads()
    {
        pauseActiveTasks();
    }
    /**
     * Throttled progress goes through notifyProgress and triggers no pass; the status, exception
     * and cancel callbacks go through notifyAndUpdate and do.
     */
    @Override
    public void onProgressChanged(String videoId, VideoDownloadInfo info)
    {
        notifyProgress("handleDownloadActionProgressChange",info);
    }

    @Override
    public void onException(String videoId, VideoDownloadInfo info)
    {
        notifyAndUpdate("handleDownloadActionException",info);
    }

    @Override
    public void onCanceled(String videoId, VideoDownloadInfo info)
    {
        notifyAndUpdate("handleDownloadActionCancel",info);
    }

    public void pauseAllTasks()
    {
        pauseActiveTasks();
    }


    public void pauseActiveTasks()
    {
        // Only Waiting and Downloading entries are paused, each call taking the class lock and
        // queuing a save and a pass.
        for (VideoDownloadInfo info : downloadInfos.values())
        {
            switch (info.getDownloadStatus())
            {
                case Waiting:
                case Downloading:
                    pauseDownload(info.getVideoId());
                    break;
                default:
                    break;
            }
        }
        // This drops the queue passes that pauseDownload just queued and that have not run yet;
        // its saves still run.
        queue.clearCallbacks();
    }

    public void cancelAllTasks()
    {
        // Queued passes are dropped first, so the passes that the cancels post still run and take
        // the cancelled downloaders out of the running set.
        queue.clearCallbacks();
        for (VideoDownloadInfo info : downloadInfos.values())
        {
            cancelDownload(info.getVideoId());
        }
    }

    public void resumeAllTasks()
    {
        restoreAllTasks();
    }

    public void restoreAllTasks()
    {
        for (VideoDownloadInfo  info : downloadInfos.values())
        {
            if (info != null)
            {
                // Paused entries are resumed and Error entries retried, which adds to their retry
                // count; all others are left alone.
                switch (info.getDownloadStatus())
                {
                    case Paused:
                        resumeDownload(OriginalVideoBean.create(info));
                        break;
                    case Error:
                        retryDownload(OriginalVideoBean.create(info));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public int getQueueSize()
    {
        // Counts only downloaders that a pass has started, not Waiting ones.
        return queue.runningTasks.size();
    }

    public long getAvailableStorage()
    {
        //总空间-下载中,等待中的视频对应的缓存大小
        long downloadSize = 0;
        long freeSpace = MemoryUtil.getFreeSpace();
        for (VideoDownloadInfo info : downloadInfos.values()) {
            // Each tracked entry subtracts what it has left to fetch: free 1000 with entries
            // needing 300 and 200 leaves 500, and a shortfall is clamped to 0.
            downloadSize += info.getFileSize() - info.getCurrentFileSize();
        }

        return Math.max(0, freeSpace - downloadSize);
    }

}
