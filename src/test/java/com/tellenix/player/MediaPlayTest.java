/*
 * Opens MediaPlayActivity as a course-map card does, through its static helper with a
 * MediaPlayDoorBell carrying a price id and auto-play. The tests cover offline playback of a
 * downloaded file and its audition limit, choosing rows as the network changes, the share, consult
 * and buy buttons, and refreshes driven by order and login events. open builds the screen and
 * waits for a playing player and a list with no loading row. rows reads the expandable list and
 * caches each row view by title; choose then taps the cached row until the model takes it. The
 * h900dp qualifier gives a tall screen, and rows sees only the rows laid out as children.
 */
package com.tellenix.player;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.sytatia.escode.R;
import com.tellenix.bean.VideoDetail;
import com.tellenix.bean.doorbell.*;
import com.tellenix.bean.eventbusmsg.*;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.global.EverStarApplication;
import com.tellenix.logic.LoginTask;
import com.tellenix.mvp.presenter.activity.*;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.activity.Login2Activity;
import com.tellenix.video.cache.*;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.*;

import org.greenrobot.eventbus.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The play screen as a course-map card opens it. */
@Config(qualifiers = "h900dp")
public class MediaPlayTest extends AppTest {
    ShadowMediaPlayer media;
    int recordMessages;
    ActivityController<MediaPlayActivity> page;
    MediaPlayActivity activity;
    /**
     * Maps a title to the row view read most recently; rebuilt on each rows call because list
     * children can change.
     */
    Map<String, View> rowViews = new HashMap<>();

    @Subscribe
    public void onRecords(VideoPlayInfoMessage message) {
        recordMessages++;
    }

    void open(String priceId) throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPlayActivity.start(card, new MediaPlayDoorBell().setPriceId(priceId).setAutoPlay(true));
        page = Robolectric.buildActivity(MediaPlayActivity.class, shadowOf(card).getNextStartedActivity()).setup();
        activity = page.get();
        // Waiting for the loading text to disappear also ensures the course list has arrived.
        waitFor(() -> media != null && media.isReallyPlaying() && !rows().contains("加载中"));
    }

    /** The video rows as "title duration status", the selected one starred. */
    String rows() {
        String rows = "";
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elv_video_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.tv_centre);
            // Children without a tv_centre view are skipped and appear neither in the string nor
            // in rowViews.
            if (name != null) {
                rowViews.put(name.getText().toString(), row);
                rows += name.getText() + " " + ((TextView) row.findViewById(R.id.tv_duration)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tv_status)).getText() + (name.isSelected() ? "*|" : "|");
            }
        }
        return rows;
    }

    /** Taps the row until the player takes it (it refuses opens within 800 ms of the last one). */
    void choose(String title) throws Exception {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elv_video_list);
        // Each attempt re-reads the rows so the cached view is current, then taps it. A tap the
        // player refuses is simply retried until the model's current video has the title.
        waitFor(() -> {
            rows();
            View row = rowViews.get(title);
            list.performItemClick(row, list.getPositionForView(row), 0);
            return title.equals(activity.getModel().getVideoInfo().getTitle());
        });
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Joins the latest dialog's title and message as title|message, the form the assertions
        // compare against.
        return ((TextView) d.findViewById(R.id.alertTitle)).getText() + "|" + ((TextView) d.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void startListsCourseAndPlaysDownloadedFirstVideoOfflineUpToAudition() throws Exception {
        VideoFileUtil.init(context);
        File file = new File(VideoFiles.getVideoFilePath("规划的概念"));
        // An empty file at the download path, plus a Finished download record, makes the first
        // video count as downloaded.
        assertTrue(file.createNewFile());
        VideoDownloadInfo download = new VideoDownloadInfo("v1001a", "规划的概念");
        download.setDownloadStatus(DownloadStatus.Finished);
        VideoDBManager.getInstance().insertDownloadInfo(download);
        // With the network off, the first video can only come from that local file.
        network(false, false);
        EventBus.getDefault().register(this);
        open("101");

        assertEquals(DataSource.toDataSource(file.getPath()), media.getDataSource());
        // Each row shows title, duration and status, with the selected row starred; only the
        // downloaded row has a status.
        assertEquals("规划的概念 04:00 已下载*|规划的内容 05:00 |岗位分析的方法 06:00 |岗位说明书 07:00 |", rows());
        assertEquals("本节可试看5分钟", text(R.id.ccv_toast));

        // course 101 is not bought: the audition stops past 5 minutes
        ShadowLooper.idleMainLooper(310, TimeUnit.SECONDS);
        assertFalse(media.isReallyPlaying());
        assertEquals("试看结束，购买课程后可观看完整视频", text(R.id.ccv_message));
        VideoPlayInfoBean bean = activity.getModel().getPlayInfoBean();
        // Five minutes is 300000 ms; the stop lands after that and, as this check allows, at most
        // 2000 ms later, for example 301000.
        assertTrue(bean.getPosition() > 300000 && bean.getPosition() <= 302000);
        assertTrue(bean.isHasFinishAudition() && bean.isHasLocalPlay());

        page.pause();
        // Pause writes the in-memory position to the database under course 1001 and video v1001a.
        assertEquals(bean.getPosition(), VideoDBManager.getInstance().getVideoPlayInfo("1001", "v1001a").getPosition());
        assertEquals(0, recordMessages);
        // The downloaded file stays unencrypted while the screen is only paused; it is encrypted
        // after destroy, with the one record message.
        assertFalse(MediaEncryptor.isEncrypted(file));
        page.stop().destroy();
        waitFor(() -> recordMessages == 1);
        assertTrue(MediaEncryptor.isEncrypted(file));
    }

    @Test
    public void choosingRowsPlaysThemChecksNetworkAndCountsFinishedVideo() throws Exception {
        // Unlike 101, course 102 plays past five minutes here, as the 601-second run below shows.
        open("102");
        choose("招聘渠道");
        ShadowLooper.idleMainLooper();
        // Choosing the video that is already playing only raises this toast.
        assertEquals("当前视频正在播放", ShadowToast.getTextOfLatestToast());

        // With the network off, choosing a streamed row stops playback and shows the network
        // message.
        network(false, false);
        choose("面试方法");
        waitFor(() -> text(R.id.ccv_message).equals("网络不可用，请检查网络后重试"));
        assertFalse(media.isReallyPlaying());

        network(true, false);
        choose("配置的原则");
        // The chosen streamed row is starred and shows no status text.
        waitFor(() -> media.isReallyPlaying() && rows().equals("招聘渠道 08:00 |面试方法 09:00 |配置的原则 10:00 *|"));
        assertEquals(DataSource.toDataSource("http://video.learnhub.example/videos/v2002a/10.mp4"), media.getDataSource());
        // 601 seconds outlast the ten-minute video, so completion fires: the watch count becomes 1
        // and the video is marked finished.
        ShadowLooper.idleMainLooper(601, TimeUnit.SECONDS);
        VideoPlayInfoBean bean = activity.getModel().getPlayInfoBean();
        assertEquals("v2002a", bean.getVideoId());
        assertEquals(1, bean.getWatchedTimes());
        assertTrue(bean.isHasFinishWatch());
        assertEquals("本节播放完毕", text(R.id.ccv_message));
    }

    @Test
    public void buttonsAndRefreshAfterPaidOrderOrLogin() throws Exception {
        open("101");
        activity.findViewById(R.id.iv_share).performClick();
        assertEquals("第一课 人力资源规划|http://m.learnhub.example/course/101.html", dialog());
        activity.findViewById(R.id.ll_qq_consult).performClick();
        assertEquals("QQ咨询|与QQ：service@learnhub.example咨询", dialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the consult dialog puts the contact on the clipboard once the main looper
        // runs.
        ShadowLooper.idleMainLooper();
        assertEquals("service@learnhub.example", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.ll_buy_btn).performClick();
        // Buying while logged out leads to Login2Activity instead of the order screen.
        assertEquals(Login2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Sets the shared user's numbers and marks it logged in directly, without running a login
        // task.
        EverStarApplication.userInfo.setPhoneNum("13800000000");
        EverStarApplication.userInfo.setPhone("400-800-0000");
        EverStarApplication.userInfo.login();
        activity.findViewById(R.id.ll_tel_consult).performClick();
        assertEquals("客服热线|400-800-0000", dialog());
        activity.findViewById(R.id.ll_buy_btn).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The OrderDoorBell travels under its class's simple name as the extra key.
        OrderDoorBell bell = (OrderDoorBell) order.getSerializableExtra(OrderDoorBell.class.getSimpleName());
        assertEquals("101第一课 人力资源规划", bell.getPriceId() + bell.getName());
        assertTrue(bell.isHasPractice() && bell.isFromVideo());

        // posted off the main thread, the handlers run at once: only the last two ask the UI for a refresh
        Object[] events = {new OrderMessage("102", OrderMessage.Status.Success), new OrderMessage("101", OrderMessage.Status.Failed),
                new OrderMessage("101", OrderMessage.Status.Success), LoginTask.LoginState.Login};
        for (int i = 0; i < 4; i++) {
            Object event = events[i];
            // A success for the other course (102) and a failure for 101 are ignored; a success
            // for 101 and a login each cause a refresh.
            boolean refreshes = i >= 2;
            VideoDetail before = activity.getModel().getVideoDetail();
            // Draining the main looper first means the idle check below sees only what this event
            // queued.
            ShadowLooper.idleMainLooper();
            // Posting from a new thread and joining it means any UI work the handler does can only
            // reach the main thread as a queued message.
            Thread post = new Thread(() -> EventBus.getDefault().post(event));
            post.start();
            post.join();
            // A main looper that is no longer idle after the post shows that a refresh was queued.
            assertEquals(refreshes, !shadowOf(Looper.getMainLooper()).isIdle());
            // A refresh replaces the model's VideoDetail with a different object, so an identity
            // comparison with the saved one detects it.
            waitFor(() -> !refreshes || activity.getModel().getVideoDetail() != before);
        }
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
