/*
 * Checks the rules the download jobs rest on: queue order and concurrency, status codes and the
 * listener's progress throttle, the storage check, the table round trip, and the service's
 * reaction to network loss, a crash, app exit and the global actions. The queue test records
 * Downloading reports through a DownloadQueueListener. The long test points the learnhub.server
 * property at a socket that never answers, so a download stays running until the test changes
 * something. waitTask reads the in-memory downloader for v1002a, while waitStatus reads its table
 * row; the two are awaited separately because they change at different times.
 */
package com.tellenix.download;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.format.DateUtils;

import com.sytatia.escode.R;
import com.tellenix.enumerate.*;
import com.tellenix.global.EverStarApplication;
import com.tellenix.service.VideoDownloadService;
import com.tellenix.util.*;
import com.tellenix.video.cache.VideoFiles;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.download.*;
import com.tellenix.video.download.VideoActions.*;
import com.tellenix.video.listener.DownloadQueueListener;
import com.tellenix.video.model.VideoDownloadInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the download jobs rest on: queue, app and network events, throttle, codes, storage, table. */
public class DownloadRulesTest extends DownloadTestBase {

    @Test
    public void queueRunsAtMostTheDeviceLevelAndStartsTheOldestFirst() throws Exception {
        VideoDownloadManager manager = VideoDownloadManager.getInstance();
        List<String> started = new ArrayList<>();
        // Records each id the first time it reports Downloading, so the list holds the order in
        // which downloads started.
        manager.addListener(new DownloadQueueListener() {
            public void onDownloadStatusChanged(String id, DownloadStatus status, VideoDownloadInfo info) {
                if (status == DownloadStatus.Downloading && !started.contains(id)) {
                    started.add(id);
                }
            }

            public void onDownloadInfoChanged(String id, VideoDownloadInfo info) {
            }
        });
        // added against the order of their ids, each in a later millisecond
        for (String id : new String[]{"v2002a", "v2001b", "v2001a"}) {
            long now = System.currentTimeMillis();
            // Spins until the clock moves on, so each add gets a distinct creation time and
            // oldest-first is unambiguous.
            while (System.currentTimeMillis() == now) {
                Thread.yield();
            }
            assertEquals(JoinDownloadHubStatus.Success, manager.addToDownloadHub(video(id, "title " + id)));
        }
        // The device level caps how many downloads sit in the queue at once; every poll asserts
        // the cap before checking for completion.
        int level = DeviceUtil.getDeviceLevel(context);
        waitFor(() -> {
            assertTrue(manager.getQueueSize() <= level);
            return "Finished Finished Finished".equals(status("v2002a") + " " + status("v2001b") + " " + status("v2001a"));
        });
        // Start order follows add order, not id order: v2002a was added first and started first.
        assertEquals("[v2002a, v2001b, v2001a]", started.toString());
    }

    @Test
    public void statusCodesListenerThrottleAndEarlyFinishRule() {
        // Builds one token per status: its code, then a space when convertFromStatusCode maps the
        // code back to the same status, or "? " when it does not.
        String codes = "";
        for (DownloadStatus status : DownloadStatus.values()) {
            codes += status.getStateCode() + (DownloadStatus.convertFromStatusCode(status.getStateCode()) == status ? " " : "? ");
        }
        // All six codes, 100 to 600, round trip, and the unknown code 0 maps to Waiting.
        assertEquals("100 200 300 400 500 600 Waiting", codes + DownloadStatus.convertFromStatusCode(0));
        VideoDownloadInfo info = new VideoDownloadInfo("x1", "x");
        VideoDownloadListener listener = new VideoDownloadListener(info, VideoDownloadManager.getInstance(), 3);
        // 335 of 1000 is 33.5 %, shown as 34; the 800 report that follows at once does not reach
        // info, because the throttle drops it.
        listener.handleProcess(335, 1000, "x1");
        listener.handleProcess(800, 1000, "x1");
        assertEquals("34 Downloading", info.getProgress() + " " + info.getDownloadStatus());
        // finished below 90 % is an error, and after an error the status stays
        listener.handleStatus("x1", 400);
        // 400 comes at 34 %, below the 90 % bar, so it becomes Error; the later 200 does not
        // replace Error.
        listener.handleStatus("x1", 200);
        assertEquals(DownloadStatus.Error, info.getDownloadStatus());
        // a finish whose 100 % report the throttle dropped is no error
        VideoDownloadInfo small = new VideoDownloadInfo("x2", "x");
        listener = new VideoDownloadListener(small, VideoDownloadManager.getInstance(), 3);
        listener.handleProcess(335, 1000, "x2");
        // This 100 % report is dropped like the 800 above, yet the following 400 still gives
        // Finished, so the 90 % check does not go by info's shown progress.
        listener.handleProcess(1000, 1000, "x2");
        listener.handleStatus("x2", 400);
        assertEquals(DownloadStatus.Finished, small.getDownloadStatus());
    }

    @Test
    public void storageCountsWhatTrackedDownloadsStillNeedAndRefusesBelowIt() {
        VideoDownloadInfo big = new VideoDownloadInfo("big", "big");
        // The file needs 1 TiB more than the free space, and 1 GiB of it is already fetched. Once
        // restoreFromDao loads the row, what remains exceeds the free space, and the available
        // storage is reported as 0 rather than a negative number.
        big.setFileSize(MemoryUtil.getFreeSpace() + (1L << 40));
        big.setCurrentFileSize(1L << 30);
        VideoDBManager.getInstance().saveOrUpdateDownloadInfo(big);
        VideoDownloadManager manager = VideoDownloadManager.getInstance();
        manager.restoreFromDao();
        assertEquals(0, manager.getAvailableStorage());
        // A new video is then refused with NotEnoughMemory and is given no task.
        assertEquals(JoinDownloadHubStatus.NotEnoughMemory, manager.addToDownloadHub(video("v3001a", "t")));
        assertNull(manager.getTask("v3001a"));
        // a retry while the refused video's downloader is still registered is refused again
        VideoDownloader task = VideoDownloader.create(video("v3001a", "t"), null);
        org.robolectric.util.ReflectionHelpers.<Map<String, VideoDownloader>>getField(manager, "downloadTasks").put("v3001a", task);
        manager.retryDownload(video("v3001a", "t"));
        // retryDownload keeps the downloader already registered under that id: the same object is
        // still returned.
        assertSame(task, manager.getTask("v3001a"));
    }

    @Test
    public void downloadInfoRoundTripsThroughTheTable() {
        VideoDownloadInfo info = VideoDownloadInfo.create(video("v1", "标题")).setChapterId("c1");
        info.setDownloadStatus(DownloadStatus.Error);
        info.setCurrentFileSize(2000);
        VideoDBManager db = VideoDBManager.getInstance();
        // The first save inserts and returns true; the second, for the same id, updates and
        // returns false.
        assertTrue(db.saveOrUpdateDownloadInfo(info));
        info.setProgress(60);
        assertFalse(db.saveOrUpdateDownloadInfo(info));
        VideoDownloadInfo back = db.getDownloadInfo("v1");
        // Every field survives the round trip, including the progress set after the insert, and
        // the creation time stamp comes back unchanged.
        assertEquals("标题 c1 60 2000 Error " + info.getCreateTimeStamp(), back.getTitle() + " " + back.getChapterId() + " "
                + back.getProgress() + " " + back.getCurrentFileSize() + " " + back.getDownloadStatus() + " " + back.getCreateTimeStamp());
        // a fresh record copies its status; records 30 days apart sort oldest first
        new VideoDownloadInfo("v2", "t").copyProperties(back);
        // copyProperties writes into its argument: back takes the fresh record's Waiting in place
        // of Error.
        assertEquals(DownloadStatus.Waiting, back.getDownloadStatus());
        info.setUpdateTime(30 * DateUtils.DAY_IN_MILLIS);
        assertTrue(info.compare(back, info) < 0 && info.compare(info, back) > 0);
    }

    /** A server that takes the connection and never answers keeps the download running. */
    @Test
    public void wifiLossCrashExitAndPauseAllPauseAndCancelAllDeletes() throws Exception {
        // The current server address is saved here and put back in finally, so later tests see it
        // unchanged.
        String server = System.getProperty("learnhub.server");
        // Port 0 lets the system pick a free port; nothing ever reads from or writes to this
        // socket, so requests to it hang.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("learnhub.server", "http://127.0.0.1:" + silent.getLocalPort());
        try {
            service();
            VideoDownloadService.startTaskAction(context, video("v1002a", "岗位分析的方法"), TaskAction.Download);
            waitTask(DownloadStatus.Downloading);
            waitFor(() -> notice().equals("正在缓存1个视频"));
            // with mobile data still up the download goes on; it pauses once no network is left
            network(false, true);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            // settle runs everything the broadcast posted before the check, so a pause would
            // already show if mobile data did not count.
            settle();
            assertEquals(DownloadStatus.Downloading, VideoDownloadManager.getInstance().getTask("v1002a").getDownloadStatus());
            // the queue's worker is held until the pause notice is up, so no pass can start between
            // the pause and the drop of the passes it queued (that pass's count report would clear it)
            CountDownLatch noticeUp = new CountDownLatch(1);
            Handler queueWorker = ReflectionHelpers.getField(ReflectionHelpers.getField(VideoDownloadManager.getInstance(), "queue"), "workerHandler");
            // The posted task blocks the queue's worker for up to 10 seconds, until noticeUp is
            // counted down.
            queueWorker.post(() -> {
                try {
                    noticeUp.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
            network(false, false);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // While the worker is held only the in-memory state is awaited; the row's Paused
            // status is checked after noticeUp is released.
            waitTask(DownloadStatus.Paused);
            String pause = context.getString(R.string.net_not_connect_download_pause);
            waitFor(() -> notice().equals(pause));
            noticeUp.countDown();
            waitStatus("v1002a", DownloadStatus.Paused);
            // The pause appears both as the only notice and as a toast with the same text.
            waitFor(() -> notice().equals(pause) && pause.equals(ShadowToast.getTextOfLatestToast()));

            // Back on wifi, RestoreAll resumes the paused download.
            network(true, false);
            VideoDownloadService.startGlobalAction(context, GlobalAction.RestoreAll);
            waitTask(DownloadStatus.Downloading);
            settle();
            // Passing an exception to the default handler acts as a crash: the download pauses in
            // memory and in the table, the service stops itself, and no notice remains.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
            waitTask(DownloadStatus.Paused);
            waitStatus("v1002a", DownloadStatus.Paused);
            assertTrue(shadowOf(stopped).isStoppedBySelf());
            assertTrue(notifications().isEmpty());

            // each time the service is created again, Restore all resumes from the saved rows
            VideoDownloadService.startGlobalAction(context, GlobalAction.RestoreAll);
            waitTask(DownloadStatus.Downloading);
            // A second video is added while the first runs; waiting for its row ensures both are
            // tracked before PauseAll.
            VideoDownloadService.startTaskAction(context, video("v1001b", "规划的内容"), TaskAction.Download);
            waitFor(() -> {
                deliver();
                return status("v1001b") != null;
            });
            VideoDownloadService.startGlobalAction(context, GlobalAction.PauseAll);
            waitTask(DownloadStatus.Paused);
            waitFor(() -> status("v1002a") == DownloadStatus.Paused && status("v1001b") == DownloadStatus.Paused);

            // stopped is cleared so that the wait below sees the stop caused by CancelAll, not the
            // one after the crash.
            stopped = null;
            VideoDownloadService.startGlobalAction(context, GlobalAction.CancelAll);
            waitFor(() -> {
                deliver();
                return status("v1002a") == null && status("v1001b") == null
                        && VideoDownloadManager.getInstance().getQueueSize() == 0 && stopped != null;
            });
            // nothing is left running or waiting: the same video downloads again at once
            VideoDownloadService.startTaskAction(context, video("v1002a", "岗位分析的方法"), TaskAction.Download);
            waitTask(DownloadStatus.Downloading);
            waitStatus("v1002a", DownloadStatus.Downloading); // the start has been reported
            // App exit pauses the running download, first in memory and then in its row.
            EverStarApplication.getInstance().exit();
            waitTask(DownloadStatus.Paused);
            waitStatus("v1002a", DownloadStatus.Paused);
            // The saved server address is put back before RestoreAll, so this download can finish
            // and the service stops with the completion notice.
            System.setProperty("learnhub.server", server);
            stopped = null;
            VideoDownloadService.startGlobalAction(context, GlobalAction.RestoreAll);
            waitStatus("v1002a", DownloadStatus.Finished);
            waitFor(() -> {
                deliver();
                return notice().equals("缓存完成") && stopped != null;
            });
        } finally {
            System.setProperty("learnhub.server", server);
            silent.close();
        }
    }

    /**
     * Polls the downloader registered for v1002a in the manager, calling deliver each pass so
     * intents and stops keep reaching the service.
     */
    void waitTask(DownloadStatus status) throws Exception {
        waitFor(() -> {
            deliver();
            VideoDownloader task = VideoDownloadManager.getInstance().getTask("v1002a");
            return task != null && task.getDownloadStatus() == status;
        });
    }

    @Test
    public void unfinishedRowsComeBackPausedAndRestoreAllFinishesThem() throws Exception {
        stored("v2001a", "招聘渠道", DownloadStatus.Downloading);
        stored("v2001b", "面试方法", DownloadStatus.Waiting);
        stored("v2002a", "配置的原则", DownloadStatus.Finished);
        // Downloading and Waiting rows become Paused; Finished rows are left alone.
        VideoDBManager.getInstance().pauseUnfinishedDownloads();
        assertEquals("Paused Paused Finished", status("v2001a") + " " + status("v2001b") + " " + status("v2002a"));

        service();
        VideoDownloadService.startGlobalAction(context, GlobalAction.RestoreAll);
        waitStatus("v2001a", DownloadStatus.Finished);
        waitStatus("v2001b", DownloadStatus.Finished);
        // isDownloaded goes by title; the file for the once-Waiting video is now present.
        assertTrue(VideoFiles.isDownloaded("面试方法"));
    }
}
