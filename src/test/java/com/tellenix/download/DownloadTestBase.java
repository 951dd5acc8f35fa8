/*
 * Runs the download service under Robolectric the way the system would and adds helpers that seed
 * and read the download table and notifications. The controller field holds the live service.
 * deliver moves queued stop requests and started intents into it, destroying it on a stop and
 * creating a new one on the next intent. settle drains the service's worker thread, then the
 * queue's, then the main looper. Tests call deliver repeatedly inside waitFor, since one pass can
 * both run new work and end the service.
 */
package com.tellenix.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.view.View;

import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.service.VideoDownloadService;
import com.tellenix.testing.AppTest;
import com.tellenix.video.cache.VideoFileUtil;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.download.VideoDownloadManager;
import com.tellenix.video.model.OriginalVideoBean;
import com.tellenix.video.model.VideoDownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the download service as the system would: each intent the app starts is handed to it, a stop request (or its
 * own stopSelf) destroys it, and the next start creates a new one.
 */
abstract class DownloadTestBase extends AppTest {

    /**
     * Null while no service is live; set on demand by service() and cleared when deliver destroys
     * it.
     */
    private ServiceController<VideoDownloadService> service;
    /** The last service that a stop destroyed. */
    VideoDownloadService stopped;

    /** Video files go to this test's folder, not to one an earlier test chose. */
    @Before
    public void videoFolder() {
        VideoFileUtil.init(context);
    }

    /**
     * Creates the service on first need and returns the same instance until deliver destroys it.
     */
    VideoDownloadService service() {
        if (service == null) {
            service = Robolectric.buildService(VideoDownloadService.class).create();
        }
        return service.get();
    }

    /**
     * Takes the next intent the app passed to startService, or null when none is left; each call
     * consumes one.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** A stop reaches the service after what was posted before it, as the system's stop comes later. */
    void deliver() {
        // All pending stop requests are drained, so several stops lead to a single destroy.
        boolean stop = false;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
            stop = true;
        }
        // settle runs before destroy, so work posted before the stop still reaches the old
        // instance.
        if (service != null && (stop || shadowOf(service.get()).isStoppedBySelf())) {
            settle();
            stopped = service.destroy().get();
            service = null;
        }
        // Intents are delivered after any destroy, so one queued behind a stop creates a fresh
        // service; the start id passed is always 1.
        for (Intent intent = started(); intent != null; intent = started()) {
            service().onStartCommand(intent, 0, 1);
        }
    }

    /** Lets the service's worker, then the download queue's, run what they were handed, then the main looper. */
    void settle() {
        if (service != null) {
            // The worker is read reflectively from the service's handlerThread field; a null
            // thread is skipped by idle.
            idle(ReflectionHelpers.getField(service.get(), "handlerThread"));
        }
        // The queue belongs to the manager singleton, so it is drained even when no service is
        // live.
        idle(ReflectionHelpers.getField(ReflectionHelpers.getField(VideoDownloadManager.getInstance(), "queue"), "workerThread"));
        ShadowLooper.idleMainLooper();
    }

    private static void idle(HandlerThread worker) {
        if (worker != null) {
            shadowOf(worker.getLooper()).idle();
        }
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    static OriginalVideoBean video(String id, String title) {
        return OriginalVideoBean.create(new VideoDownloadInfo(id, title));
    }

    /**
     * Writes a row with only id, title and status; saving the same id again replaces the earlier
     * status.
     */
    static void stored(String id, String title, DownloadStatus status) {
        VideoDownloadInfo info = new VideoDownloadInfo(id, title);
        info.setDownloadStatus(status);
        VideoDBManager.getInstance().saveOrUpdateDownloadInfo(info);
    }

    /**
     * Null means no row, which is how cancel and delete are detected.
     */
    static DownloadStatus status(String id) {
        VideoDownloadInfo info = VideoDBManager.getInstance().getDownloadInfo(id);
        return info == null ? null : info.getDownloadStatus();
    }

    void waitStatus(String id, DownloadStatus status) throws Exception {
        waitFor(() -> {
            deliver();
            return status(id) == status;
        });
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static void layout(View list) {
        // Each size is ORed with EXACTLY, which MeasureSpec keeps in the high bits, giving an
        // exact 1080 by 1600 measure.
        list.measure(1080 | View.MeasureSpec.EXACTLY, 1600 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 1080, 1600);
    }

    String notice() {
        List<Notification> all = notifications();
        // One notice gives its title; otherwise a count such as "0 notices" or "2 notices", which
        // never equals a title being awaited.
        return all.size() == 1 ? String.valueOf(all.get(0).extras.get(Notification.EXTRA_TITLE)) : all.size() + " notices";
    }
}
