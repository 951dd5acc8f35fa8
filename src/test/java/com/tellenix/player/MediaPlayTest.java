package com.tellenix.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sytatia.escode.R;
import com.tellenix.bean.VideoDetail;
import com.tellenix.bean.doorbell.MediaPlayDoorBell;
import com.tellenix.bean.doorbell.OrderDoorBell;
import com.tellenix.bean.eventbusmsg.OrderMessage;
import com.tellenix.bean.eventbusmsg.VideoPlayInfoMessage;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.global.EverStarApplication;
import com.tellenix.logic.LoginTask;
import com.tellenix.mvp.presenter.activity.MediaPlayActivity;
import com.tellenix.mvp.presenter.activity.OrderActivity;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.activity.Login2Activity;
import com.tellenix.video.cache.MediaEncryptor;
import com.tellenix.video.cache.VideoFileUtil;
import com.tellenix.video.cache.VideoFiles;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoDownloadInfo;
import com.tellenix.video.model.VideoPlayInfoBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J4: the play screen as a course-map card opens it. */
@Config(qualifiers = "h900dp")
public class MediaPlayTest extends AppTest {
    ShadowMediaPlayer media;
    int recordMessages;
    ActivityController<MediaPlayActivity> page;
    MediaPlayActivity activity;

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
        waitFor(() -> media != null && media.isReallyPlaying());
    }

    TextView row(String title, int id) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elv_video_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_centre);
            if (name != null && title.equals(name.getText().toString())) {
                return (TextView) list.getChildAt(i).findViewById(id);
            }
        }
        throw new AssertionError(title);
    }

    /** Taps the row until the player takes it (it refuses opens within 800 ms of the last). */
    void choose(final String title) throws Exception {
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elv_video_list);
        waitFor(() -> {
            View row = (View) row(title, R.id.tv_centre).getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
            return title.equals(activity.getModel().getVideoInfo().getTitle());
        });
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startListsCourseAndPlaysDownloadedFirstVideoOfflineUpToAudition() throws Exception {
        VideoFileUtil.init(context);
        File file = new File(VideoFiles.getVideoFilePath("规划的概念"));
        new FileOutputStream(file).close();
        VideoDownloadInfo info = new VideoDownloadInfo("v1001a", "规划的概念");
        info.setDownloadStatus(DownloadStatus.Finished);
        VideoDBManager.getInstance().insertDownloadInfo(info);
        network(false, false);
        EventBus.getDefault().register(this);
        open("101");

        assertEquals(DataSource.toDataSource(file.getPath()), media.getDataSource());
        waitFor(() -> row("规划的内容", R.id.tv_duration).getText().toString().equals("05:00"));
        assertEquals("04:00", row("规划的概念", R.id.tv_duration).getText().toString());
        assertEquals("已下载", row("规划的概念", R.id.tv_status).getText().toString());
        assertEquals("", row("规划的内容", R.id.tv_status).getText().toString());
        assertTrue(row("规划的概念", R.id.tv_centre).isSelected());
        assertFalse(row("规划的内容", R.id.tv_centre).isSelected());
        assertEquals("本节可试看5分钟", text(R.id.ccv_toast));

        // course 101 is not bought: the audition stops past 5 minutes
        ShadowLooper.idleMainLooper(310, TimeUnit.SECONDS);
        assertFalse(media.isReallyPlaying());
        assertEquals("试看结束，购买课程后可观看完整视频", text(R.id.ccv_message));
        VideoPlayInfoBean bean = activity.getModel().getPlayInfoBean();
        assertTrue(bean.getPosition() > 300000 && bean.getPosition() <= 302000);
        assertEquals(600000, bean.getDuration());
        assertTrue(bean.isHasFinishAudition() && bean.isHasLocalPlay());

        page.pause();
        assertEquals(bean.getPosition(), VideoDBManager.getInstance().getVideoPlayInfo("1001", "v1001a").getPosition());
        assertEquals(0, recordMessages);
        assertFalse(MediaEncryptor.isEncrypted(file));
        page.stop().destroy();
        waitFor(() -> recordMessages == 1);
        assertTrue(MediaEncryptor.isEncrypted(file));
    }

    @Test
    public void choosingRowsPlaysThemChecksNetworkAndCountsFinishedVideo() throws Exception {
        open("102");
        choose("招聘渠道");
        ShadowLooper.idleMainLooper();
        assertEquals("当前视频正在播放", ShadowToast.getTextOfLatestToast());

        network(false, false);
        choose("面试方法");
        waitFor(() -> text(R.id.ccv_message).equals("网络不可用，请检查网络后重试"));
        assertFalse(media.isReallyPlaying());

        network(true, false);
        choose("配置的原则");
        waitFor(() -> media.isReallyPlaying() && row("配置的原则", R.id.tv_centre).isSelected());
        assertFalse(row("招聘渠道", R.id.tv_centre).isSelected());
        assertEquals(DataSource.toDataSource("http://video.learnhub.example/videos/v2002a/10.mp4"), media.getDataSource());
        ShadowLooper.idleMainLooper(601, TimeUnit.SECONDS);
        VideoPlayInfoBean bean = activity.getModel().getPlayInfoBean();
        assertEquals("v2002a", bean.getVideoId());
        assertEquals(1, bean.getWatchedTimes());
        assertTrue(bean.isHasFinishWatch());
        assertEquals("本节播放完毕", text(R.id.ccv_message));
    }

    /** Title and message of the dialog on screen. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.alertTitle)).getText() + "|" + ((TextView) d.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void buttonsShareConsultAndBuyAfterLogin() throws Exception {
        open("101");
        activity.findViewById(R.id.iv_share).performClick();
        assertEquals("第一课 人力资源规划|http://m.learnhub.example/course/101.html", dialog());
        activity.findViewById(R.id.ll_qq_consult).performClick();
        assertEquals("QQ咨询|与QQ：service@learnhub.example咨询", dialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("service@learnhub.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.ll_buy_btn).performClick();
        assertEquals(Login2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        EverStarApplication.userInfo.setPhoneNum("13800000000");
        EverStarApplication.userInfo.setPhone("400-800-0000");
        EverStarApplication.userInfo.login();
        activity.findViewById(R.id.ll_tel_consult).performClick();
        assertEquals("客服热线|400-800-0000", dialog());
        activity.findViewById(R.id.ll_buy_btn).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        OrderDoorBell bell = (OrderDoorBell) order.getSerializableExtra(OrderDoorBell.class.getSimpleName());
        assertEquals("101", bell.getPriceId());
        assertEquals("第一课 人力资源规划", bell.getName());
        assertTrue(bell.isHasPractice() && bell.isFromVideo());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidOrderOfThisCourseOrLoginRefreshes() throws Exception {
        open("101");
        for (Object event : new Object[]{new OrderMessage("102", OrderMessage.Status.Success),
                new OrderMessage("101", OrderMessage.Status.Failed), new OrderMessage("101", OrderMessage.Status.Success),
                LoginTask.LoginState.Login}) {
            VideoDetail before = activity.getModel().getVideoDetail();
            ShadowLooper.idleMainLooper();
            Thread post = new Thread(() -> EventBus.getDefault().post(event));
            post.start();
            post.join();
            boolean refreshes = !(event instanceof OrderMessage) || ((OrderMessage) event).getProduceId().equals("101")
                    && ((OrderMessage) event).getStatus() == OrderMessage.Status.Success;
            assertEquals(refreshes, !shadowOf(Looper.getMainLooper()).isIdle());
            if (refreshes) {
                waitFor(() -> activity.getModel().getVideoDetail() != before);
            }
        }
    }
}
