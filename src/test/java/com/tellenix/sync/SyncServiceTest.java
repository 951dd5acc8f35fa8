/*
 * Runs EverStarService's actions the way the app starts them and checks both the local
 * VideoDBManager records and the in-process server's records. EverStarService.start only queues
 * the intent; runService takes that intent back and runs it through an IntentServiceController.
 * Each test logs in a phone number of its own, because the server keeps play records per user for
 * as long as it runs. onServer reads those records back through the app's own API client.
 */
package com.tellenix.sync;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.sun.net.httpserver.HttpServer;
import com.tellenix.api.ApiTest;
import com.tellenix.api.ServiceFactory;
import com.tellenix.bean.VideoPlayInfoFromServer;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.global.UserInfo;
import com.tellenix.service.EverStarService;
import com.tellenix.service.EverStarService.ServiceAction;
import com.tellenix.task.VersionUpdater;
import com.tellenix.testing.AppTest;
import com.tellenix.util.PreferenceHelper;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoDownloadInfo;
import com.tellenix.video.model.VideoPlayInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncServiceTest extends AppTest {

    private static final String PT = "SIJIRENLIZIYUAN";

    /** The device id Login2Activity sends. */
    static String device(Context context) {
        // A null ANDROID_ID becomes "unknown". LoginTest uses the same value, so its login counts
        // as coming from this device.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "unknown" : id;
    }

    /**
     * Sets the logged-in state locally, without a server round trip. The device id matches what
     * onServer sends.
     */
    private void logIn(String phone, String password) {
        UserInfo user = UserInfo.getInstance();
        user.setPhoneNum(phone);
        user.setPassword(password);
        user.setTmDevice(device(context));
        user.login();
    }

    private VideoDBManager db() { return VideoDBManager.getInstance(); }

    private void saveLocal(String chapterId, String videoId, long position) {
        // Saved with both flags false; the tests count such a record as unsynced until an upload
        // succeeds.
        db().saveVideoPlayInfo(new VideoPlayInfoBean(chapterId, videoId, "t").setPosition(position), false, false);
    }

    private void runService(ServiceAction action) throws Exception {
        // Under Robolectric, starting the service only records the intent. The recorded intent is
        // handed to a controller, and startCommand runs it.
        EverStarService.start(context, action);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        IntentServiceController<EverStarService> controller = Robolectric.buildIntentService(EverStarService.class, intent)
                .create().startCommand(0, 1);
        // The test waits until the service stops itself, which marks the end of its work. The
        // controller is then destroyed, so the next call builds a fresh one.
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    private VideoPlayInfoFromServer.VideoPlayInfo onServer(String phone, String videoId) throws Exception {
        // Walks the server's list for this user and returns the record with this video id, or null
        // if there is none.
        for (VideoPlayInfoFromServer.VideoPlayInfo info : ServiceFactory.getApi()
                .getVideoPlayInfo(phone, device(context), PT, "0").execute().body().getList()) {
            if (info.getVideoId().equals(videoId)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void uploadSendsUnsyncedRecordsAndMarksThemSynced() throws Exception {
        logIn("13700000001", "x");
        saveLocal("7", "up-1", 125400);
        runService(ServiceAction.UploadVideoPlayInfo);
        assertTrue(db().getUnsyncedVideoPlayInfos().isEmpty());
        VideoPlayInfoFromServer.VideoPlayInfo info = onServer("13700000001", "up-1");
        // 125400 ms locally becomes 125 on the server, so positions are uploaded in seconds.
        assertEquals("7 125", info.getChapterId() + " " + info.getPosition());
    }

    @Test
    public void refusedOrFailedUploadLeavesRecordsUnsynced() throws Exception {
        logIn("13700000002", "x");
        saveLocal("7", "up-2", 5000);
        // HTTP 200 with code 500 in the body is a refusal by the application rather than a
        // transport error.
        HttpServer refusing = ApiTest.serve(HttpURLConnection.HTTP_OK, "{\"code\":500}");
        ApiTest.via(refusing, () -> {
            runService(ServiceAction.UploadVideoPlayInfo);
            assertEquals(1, db().getUnsyncedVideoPlayInfos().size());
            // With the server stopped, the second upload fails at the connection. Both kinds of
            // failure must leave the one record unsynced.
            refusing.stop(0);
            runService(ServiceAction.UploadVideoPlayInfo);
            assertEquals(1, db().getUnsyncedVideoPlayInfos().size());
            return null;
        });
        // Checked on the in-process server, which the refused upload never reached.
        assertNull(onServer("13700000002", "up-2"));
    }

    @Test
    public void appStartOnlineAndLoggedInRunsTheTasks() throws Exception {
        logIn("13800000000", "123456");
        // A record that exists only on the server. Its position of 90 seconds must arrive locally
        // as 90000 ms.
        ServiceFactory.getApi().submitVideoRecord("13800000000", device(context), PT,
                "[{\"chapterId\":3,\"videoId\":\"as-server\",\"position\":90,\"endTime\":1}]").execute();
        saveLocal("3", "as-local", 30000);
        File old = new File(context.getCacheDir(), "old.tmp");
        File fresh = new File(context.getCacheDir(), "fresh.tmp");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        // Eight days old; AppStart is expected to delete it and keep the fresh file.
        old.setLastModified(System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS);
        VideoDownloadInfo gone = new VideoDownloadInfo("as-gone", "as-gone");
        gone.setDownloadStatus(DownloadStatus.Finished);
        // A finished download row that AppStart is expected to remove, as the null check below
        // requires.
        db().insertDownloadInfo(gone);

        runService(ServiceAction.AppStart);

        assertEquals("张同学", UserInfo.getInstance().getNickName());
        assertTrue(PreferenceHelper.get("LastStartupTime", 0L) > 0);
        assertEquals(3319, (int) PreferenceHelper.get("AppVersionCode", 0));
        assertTrue(context.getSharedPreferences("TopicRoleHistory", Context.MODE_PRIVATE).contains("TopicRecords"));
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertNull(db().getDownloadInfo("as-gone"));
        // 30000 ms locally, 30 seconds on the server.
        assertEquals(30, onServer("13800000000", "as-local").getPosition());
        assertTrue(db().getUnsyncedVideoPlayInfos().isEmpty());
        assertEquals(90000, db().getVideoPlayInfoByVideoId("as-server").getPosition());
    }

    @Test
    public void appStartOfflineOrLoggedOutDoesNothing() throws Exception {
        logIn("13700000003", "x");
        saveLocal("3", "off-1", 1000);
        // The first run is offline and the second is on Wi-Fi but logged out. Either condition
        // alone must stop AppStart, so afterwards nothing was uploaded and no startup time was
        // stored.
        network(false, false);
        runService(ServiceAction.AppStart);
        network(true, false);
        UserInfo.getInstance().logout();
        runService(ServiceAction.AppStart);
        assertEquals(1, db().getUnsyncedVideoPlayInfos().size());
        assertEquals(0L, (long) PreferenceHelper.get("LastStartupTime", 0L));
        assertNull(onServer("13700000003", "off-1"));
    }

    @Test
    public void versionCheckTellsOfANewerVersionCodeOnly() throws Exception {
        new VersionUpdater().checkUpdate();
        // Any toast is posted to the main looper, so it is idled before checking that no toast
        // appeared.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getLatestToast());
        // checkUpdate must toast only for a code above the app's own. The AppStart test expects
        // 3319 stored as AppVersionCode, one less than this.
        HttpServer newer = ApiTest.serve(HttpURLConnection.HTTP_OK, "<version><versionCode>3320</versionCode></version>");
        ApiTest.via(newer, () -> {
            new VersionUpdater().checkUpdate();
            return null;
        });
        newer.stop(0);
        ShadowLooper.idleMainLooper();
        assertEquals("发现新版本，请到应用市场更新", ShadowToast.getTextOfLatestToast());
    }
}
