/*
 * Opens the course-map tab of the main screen and checks the cards built from the loaded class
 * map: titles, watch percentage, status and audition icons, and what each tap does. A locked
 * chapter only shows a toast. A playable chapter opens the play screen with a MediaPlayDoorBell
 * carrying price and product. The status icon opens either a review of a taken test or a new
 * extract-mode test, whose intent is then fed to a real Topic3Activity. watched and icon are
 * shared with CourseMapRulesTest.
 */
package com.tellenix.map;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sytatia.escode.R;
import com.tellenix.bean.doorbell.MediaPlayDoorBell;
import com.tellenix.bean.doorbell.topic.ExtractModeDoorBell;
import com.tellenix.bean.doorbell.topic.ExtractModeReviewDoorBell;
import com.tellenix.bean.doorbell.topic.TopicDoorBell;
import com.tellenix.mvp.presenter.activity.Main2Activity;
import com.tellenix.mvp.presenter.activity.MediaPlayActivity;
import com.tellenix.mvp.presenter.activity.Topic3Activity;
import com.tellenix.testing.AppTest;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoPlayInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course-map tab of the main screen, as the user meets it: cards from the stand-in's class map. */
public class CourseMapTabTest extends AppTest {

    /**
     * Saves one play record for a chapter's video, with its furthest position and its duration;
     * the cards' watch progress is computed from these saved records.
     */
    static void watched(String chapterId, String videoId, long maxPosition, long duration) {
        VideoDBManager.getInstance().saveVideoPlayInfo(new VideoPlayInfoBean(chapterId, videoId, videoId)
                .setDuration(duration).setMaxPosition(maxPosition), false, false);
    }

    static int icon(View card, int id) {
        // Compares icons by the drawable resource id that Robolectric recorded when the image
        // view's drawable was created.
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabShowsChapterCardsThatOpenPlayScreenAndChapterTest() throws Exception {
        // 590000 of 600000 is above the 80% mark, and the first card shows 50%, so one seen video
        // out of two.
        watched("1001", "v1001a", 590000, 600000);
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
        pager.setCurrentItem(1);
        // The adapter returns the fragment at position 1, whose root view is the card
        // RecyclerView.
        final RecyclerView list = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for all five chapters and at least four laid-out children, since the test
                // reads children 0 to 3.
                return list.getAdapter().getItemCount() == 5 && list.getChildCount() >= 4;
            }
        });
        // Lets delayed main-thread tasks up to two seconds run before the cards are read and
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View first = list.getChildAt(0), second = list.getChildAt(1), locked = list.getChildAt(3);
        assertEquals("人力资源规划基础", text(first, R.id.tv_video_title));
        assertEquals("50%", text(first, R.id.tv_progress));
        assertEquals("0%", text(second, R.id.tv_progress));
        assertEquals(R.drawable.ic_map_pass, icon(first, R.id.iv_video_status));
        assertEquals(R.drawable.ic_map_audition, icon(first, R.id.iv_audition));
        assertEquals(R.drawable.ic_map_not_pass, icon(list.getChildAt(2), R.id.iv_video_status));
        assertEquals("人员配置", text(locked, R.id.tv_video_title));
        assertEquals(R.drawable.transparent, icon(locked, R.id.iv_audition));

        ShadowActivity shadow = shadowOf(main);
        // The fourth card carries a chapter lock, so tapping it shows the toast and starts
        // nothing.
        click(locked);
        assertEquals("当前课程存在章节锁，请解锁上一章节内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        click(list.getChildAt(2));
        Intent play = shadow.getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        // The door bell travels as a Serializable extra keyed by its simple class name.
        MediaPlayDoorBell bell = (MediaPlayDoorBell) play.getSerializableExtra(MediaPlayDoorBell.class.getSimpleName());
        assertEquals("102", bell.getPriceId());
        assertEquals(198.0, bell.getPrice(), 0);
        assertEquals("第二课 招聘与配置", bell.getProduceName());
        assertTrue(bell.isCouldBuyOnPhone() && !bell.isLocalPlay());

        click(first.findViewById(R.id.iv_video_status));
        Intent review = shadow.getNextStartedActivity();
        // The first chapter's test has a result, so its icon opens a review of t1001. The second
        // chapter has none and opens a new extract test for chapter 502 that is not a review.
        assertEquals("t1001", ((ExtractModeReviewDoorBell) review.getSerializableExtra(TopicDoorBell.class.getSimpleName())).getTestId());
        click(second.findViewById(R.id.iv_video_status));
        Intent extract = shadow.getNextStartedActivity();
        ExtractModeDoorBell newTest = (ExtractModeDoorBell) extract.getSerializableExtra(TopicDoorBell.class.getSimpleName());
        assertEquals("502", newTest.getChapterId());
        assertFalse(newTest instanceof ExtractModeReviewDoorBell);

        // The extract intent is passed unchanged to Topic3Activity, whose info line must begin
        // with the chapter's name.
        Topic3Activity topic = Robolectric.buildActivity(Topic3Activity.class, extract).setup().get();
        assertTrue(text(topic.getWindow().getDecorView(), R.id.tv_topic_info).startsWith("工作岗位分析"));
    }
}
