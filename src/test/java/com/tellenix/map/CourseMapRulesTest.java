/*
 * Tests the course-map card holder and beans directly, without the main screen. Each card is
 * inflated from item_class_map_card into a LinearLayout that is the content of a plain activity.
 * Its holder gets a chapter and a class detail parsed from lenient JSON by Gson, and bindData
 * draws it. The tests check status and audition icons, title colour under a class lock, which taps
 * the locks block, and the watch percentage built from saved play records. They also check the
 * per-class counts in MapTopViewPagerBean and the lock-code checks of ClassMapBean and its nested
 * beans. watched and icon come from CourseMapTabTest.
 */
package com.tellenix.map;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sytatia.escode.R;
import com.tellenix.bean.ClassMapBean;
import com.tellenix.bean.MapTopViewPagerBean;
import com.tellenix.mvp.presenter.activity.MediaPlayActivity;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.viewholder.ClassMapBaseViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.tellenix.map.CourseMapTabTest.icon;
import static com.tellenix.map.CourseMapTabTest.watched;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the course-map cards: icons, locks, watch progress, class header counts. */
public class CourseMapRulesTest extends AppTest {

    /**
     * Hosts every card; activities started by a tapped card are read from this activity's shadow.
     */
    private Activity activity;
    private LinearLayout root;

    /** Cards sit in a shown window: ButterKnife's tap debounce re-enables itself only through an attached view. */
    @Before
    public void setUpActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        activity.setContentView(root);
    }

    private static ClassMapBean.MapVideoDetail detail(String json) {
        return new Gson().fromJson(json, ClassMapBean.MapVideoDetail.class);
    }

    private static ClassMapBean.MapVideoDetail.ChapterBean chapter(String json) {
        return new Gson().fromJson(json, ClassMapBean.MapVideoDetail.ChapterBean.class);
    }

    /**
     * The view is added to root before binding so the card is attached to a window; setData must
     * run before bindData.
     */
    private ClassMapBaseViewHolder card(String chapterJson, String detailJson) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_class_map_card, root, false);
        root.addView(view);
        ClassMapBaseViewHolder holder = new ClassMapBaseViewHolder(view);
        holder.setData(chapter(chapterJson), detail(detailJson));
        holder.bindData();
        return holder;
    }

    /**
     * Class detail shared by several cards: a vip class, bought, priced 9.5, with class id 7.
     */
    private static final String VIP = "{classId:'7',vip:true,parentName:'C7',detail:{price:9.5,goumai:true}}";

    @Test
    public void cardIconsFollowTestScoreVipAndLocks() {
        // A test id with score 60 gives the pass icon, and a vip card shows no audition badge;
        // chapter 11 has no saved play records, so progress reads 0%.
        View pass = card("{charpterId:11,testId:'t',testScore:60,chapterLock:1,videos:[{}]}", VIP).getItemView();
        assertEquals(R.drawable.ic_map_pass, icon(pass, R.id.iv_video_status));
        assertEquals(R.drawable.transparent, icon(pass, R.id.iv_audition));
        assertEquals("0%", ((TextView) pass.findViewById(R.id.tv_progress)).getText().toString());
        // Score 59.5 with no test id gives the not-pass icon.
        assertEquals(R.drawable.ic_map_not_pass, icon(card("{charpterId:12,testScore:59.5,videos:[{}]}", VIP).getItemView(),
                R.id.iv_video_status));
        // A non-vip class shows the audition badge, and a test id with score 0 gives ic_map_good.
        View free = card("{charpterId:13,testId:'t',testScore:0,videos:[{}]}", "{vip:false}").getItemView();
        assertEquals(R.drawable.ic_map_good, icon(free, R.id.iv_video_status));
        assertEquals(R.drawable.ic_map_audition, icon(free, R.id.iv_audition));

        TextView classLocked = (TextView) card("{charpterId:14,videos:[{}]}", "{vip:true,classLock:1}").getItemView()
                .findViewById(R.id.tv_video_title);
        // A class lock greys the title text, while an unlocked vip card keeps it black.
        assertEquals(activity.getResources().getColor(R.color.textColorGray), classLocked.getCurrentTextColor());
        TextView open = (TextView) card("{charpterId:15,videos:[{}]}", VIP).getItemView().findViewById(R.id.tv_video_title);
        assertEquals(activity.getResources().getColor(R.color.TextColorBlack), open.getCurrentTextColor());
    }

    @Test
    public void tapChecksLocksOnlyOnVipCards() {
        // On a vip class, a class lock blocks a tap on the card and a chapter lock blocks a tap on
        // the status icon. Each block shows its toast and starts nothing.
        click(card("{charpterId:21,videos:[{}]}", "{vip:true,classLock:1}").getItemView());
        assertEquals("当前课程存在课程锁，请解锁上一章节内容", ShadowToast.getTextOfLatestToast());
        click(card("{charpterId:22,chapterLock:1,videos:[{}]}", VIP).getItemView().findViewById(R.id.iv_video_status));
        assertEquals("当前课程存在章节锁，请解锁上一章节内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // On a non-vip class the same lock codes are ignored, and the tap opens the play screen.
        click(card("{charpterId:23,chapterLock:1,videos:[{}]}", "{vip:false,classLock:1,classId:'8',detail:{}}").getItemView());
        assertEquals(MediaPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void watchProgressCountsVideosSeenOverEightyPercent() {
        // Chapter 31 has records at 90%, 100%, 70% and one with zero duration. With four videos,
        // only the first two reach 80%, so 2 of 4 gives 50. Chapter 32 has no videos and reads 0
        // despite its record. Chapter 33 has no records and reads 0.
        watched("31", "a", 540, 600);
        watched("31", "b", 600, 600);
        watched("31", "c", 420, 600);
        watched("31", "d", 500, 0);
        watched("32", "e", 600, 600);
        ClassMapBaseViewHolder holder = card("{charpterId:31,videos:[{},{},{},{}]}", VIP);
        assertEquals(50, holder.getWatchProgress());
        assertEquals(0, card("{charpterId:32,videos:[]}", VIP).getWatchProgress());
        assertEquals(0, card("{charpterId:33,videos:[{}]}", VIP).getWatchProgress());
    }

    @Test
    public void classHeaderCountsTestsPassedAndWatched() {
        watched("43", "a", 1, 10);
        watched("43", "b", 1, 10);
        MapTopViewPagerBean top = new MapTopViewPagerBean();
        // Only the two chapters with a non-empty corrChapterId count as tests, and both, scoring
        // 61 and 80, count as passed. There are three videos, one per chapter. The watched count
        // follows the saved records however little was seen, so two records at 10% in chapter 43
        // give 2.
        top.setData(detail("{parentName:'C',chapters:[{charpterId:41,corrChapterId:'501',testScore:61},"
                + "{charpterId:42,corrChapterId:'',testScore:60},{charpterId:43,corrChapterId:'503',testScore:80}]}"));
        top.getLocalChangeData();
        assertEquals(2, top.getTestCount());
        assertEquals(2, top.getTestOverCount());
        assertEquals(3, top.getVideoCount());
        assertEquals(2, top.getVideoOverCount());
        // counted again on a refresh, with the records of every chapter added up
        watched("41", "c", 1, 10);
        top.getLocalChangeData();
        assertEquals(2, top.getTestCount());
        assertEquals(2, top.getTestOverCount());
        assertEquals(3, top.getVideoOverCount());

        // A class with no chapters leaves all four counts at 0.
        MapTopViewPagerBean empty = new MapTopViewPagerBean();
        empty.setData(detail("{parentName:'D'}"));
        empty.getLocalChangeData();
        assertEquals(0, empty.getTestCount() + empty.getTestOverCount() + empty.getVideoCount() + empty.getVideoOverCount());
    }

    @Test
    public void classMapLockChecksReadOnlyTheirOwnCodes() {
        // Lock type 1 reads as a chapter lock only, 2 as a class lock only, and any other code as
        // neither.
        ClassMapBean map = new ClassMapBean();
        map.setLockType(1);
        assertTrue(map.checkLockTypeChapter() && !map.checkLockTypeClass());
        map.setLockType(2);
        assertTrue(map.checkLockTypeClass() && !map.checkLockTypeChapter());
        map.setLockType(3);
        assertFalse(map.checkLockTypeChapter() || map.checkLockTypeClass());

        // classLock 2 is not a class lock. setMapClassLock(true) makes it one and false sets the
        // code to 0. For a chapter, code 1 is a lock, setChapterLockState(false) clears it, and
        // code 2 is not a lock.
        ClassMapBean.MapVideoDetail cls = detail("{classLock:2}");
        assertFalse(cls.checkClassHasLock());
        cls.setMapClassLock(true);
        assertTrue(cls.checkClassHasLock());
        cls.setMapClassLock(false);
        assertEquals(0, cls.getClassLock());
        ClassMapBean.MapVideoDetail.ChapterBean chapter = chapter("{chapterLock:1}");
        assertTrue(chapter.checkChapterHasLock());
        chapter.setChapterLockState(false);
        assertFalse(chapter.checkChapterHasLock());
        chapter.setChapterLock(2);
        assertFalse(chapter.checkChapterHasLock());
    }
}
