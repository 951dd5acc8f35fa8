package com.tellenix.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.service.VideoDownloadService;
import com.tellenix.testing.AppTest;
import com.tellenix.video.cache.VideoFileUtil;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.OriginalVideoBean;
import com.tellenix.video.model.VideoDownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Runs the download service as the system would: each intent the app starts is handed to it. */
abstract class DownloadTestBase extends AppTest {

    private ServiceController<VideoDownloadService> service;

    /** Video files go to this test's folder, not to one an earlier test chose. */
    @Before
    public void videoFolder() {
        VideoFileUtil.init(context);
    }

    VideoDownloadService service() {
        if (service == null) {
            service = Robolectric.buildService(VideoDownloadService.class).create();
        }
        return service.get();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    void deliver() {
        for (Intent intent = started(); intent != null; intent = started()) {
            service().onStartCommand(intent, 0, 1);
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

    static void stored(String id, String title, DownloadStatus status) {
        VideoDownloadInfo info = new VideoDownloadInfo(id, title);
        info.setDownloadStatus(status);
        VideoDBManager.getInstance().saveOrUpdateDownloadInfo(info);
    }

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

    static void layout(android.view.View list) {
        list.measure(1080 | 1 << 30, 1600 | 1 << 30);
        list.layout(0, 0, 1080, 1600);
    }

    String notice() {
        List<Notification> all = notifications();
        return all.size() == 1 ? String.valueOf(all.get(0).extras.get(Notification.EXTRA_TITLE)) : all.size() + " notices";
    }
}
