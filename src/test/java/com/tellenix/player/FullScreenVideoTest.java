/*
 * Seeds two playback records for course 2001 in VideoDBManager, then opens FullScreenVideoActivity
 * from a plain host activity with the first of two videos. The test follows those records as the
 * player runs, switches to the second video, pauses and is destroyed. A create listener on
 * ShadowMediaPlayer hands each new player's shadow to media, and an EventBus subscriber counts
 * VideoPlayInfoMessage posts. Together they show that saving on pause posts nothing, while destroy
 * posts exactly once.
 */
package com.tellenix.player;

import android.app.Activity;
import android.widget.*;

import com.sytatia.escode.R;
import com.tellenix.bean.VideoInfo;
import com.tellenix.bean.eventbusmsg.VideoPlayInfoMessage;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.activity.FullScreenVideoActivity;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoPlayInfoBean;

import org.greenrobot.eventbus.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.*;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen player as the download manager opens it. */
public class FullScreenVideoTest extends AppTest {
    /**
     * Replaced every time a MediaPlayer is created, so it refers to the latest player.
     */
    ShadowMediaPlayer media;
    int recordMessages;

    @Subscribe
    public void onRecords(VideoPlayInfoMessage message) {
        recordMessages++;
    }

    static VideoPlayInfoBean record(String videoId) {
        // Reads back the stored record for course 2001 and the given video.
        return VideoDBManager.getInstance().getVideoPlayInfo("2001", videoId);
    }

    @Test
    public void startPlaysVideoResumesStoredRecordsAndSavesOnSwitchPauseDestroy() throws Exception {
        VideoDBManager db = VideoDBManager.getInstance();
        // The first video's record says its audition has finished at 60000 ms; the second sits at
        // 120000 ms of a 600000 ms video.
        db.saveVideoPlayInfo(new VideoPlayInfoBean("2001", "v2001a", "招聘渠道").setPosition(60000).setHasFinishAudition(true), false, false);
        db.saveVideoPlayInfo(new VideoPlayInfoBean("2001", "v2001b", "面试方法").setPosition(120000).setDuration(600000), false, false);
        ArrayList<VideoInfo> list = new ArrayList<>(Arrays.asList(new VideoInfo("v2001a", "招聘渠道", "2001", "102", "102"),
                new VideoInfo("v2001b", "面试方法", "2001", "102", "102")));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
        EventBus.getDefault().register(this);
        Activity manager = Robolectric.buildActivity(Activity.class).setup().get();
        FullScreenVideoActivity.start(manager, list.get(0), list);
        ActivityController<FullScreenVideoActivity> page = Robolectric.buildActivity(FullScreenVideoActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup();
        Activity activity = page.get();
        waitFor(() -> media != null && media.isReallyPlaying());
        // the stored audition end restarts the video from 0
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // Opens the player's own video list.
        activity.findViewById(R.id.ccv_select).performClick();
        ListView videos = (ListView) activity.findViewById(R.id.ccv_list);
        TextView toast = (TextView) activity.findViewById(R.id.ccv_toast);
        // the player refuses opens within 800 ms (wall time) of the last one, saying so: wait that out, then one tap
        Thread.sleep(800);
        // Clearing the toast first means that an empty toast after the tap proves the open was not
        // refused.
        toast.setText("");
        // Position 1 is the second video.
        videos.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("", toast.getText().toString());
        waitFor(() -> media.isReallyPlaying() && media.getDataSource().equals(
                DataSource.toDataSource("http://video.learnhub.example/videos/v2001b/10.mp4")));
        // The restart from 0 plus the five seconds idled gives 5000 ms, saved on the switch with
        // the finished-audition flag cleared.
        assertEquals(5000, record("v2001a").getPosition());
        assertFalse(record("v2001a").isHasFinishAudition());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        page.pause();
        // The second video resumed at its stored 120000 ms and ran the two idled seconds, so pause
        // saves 122000.
        assertEquals(122000, record("v2001b").getPosition());
        // Saving on pause posts no record message; the post comes only after destroy, hence the
        // wait.
        assertEquals(0, recordMessages);
        page.stop().destroy();
        waitFor(() -> recordMessages == 1);
    }
}
