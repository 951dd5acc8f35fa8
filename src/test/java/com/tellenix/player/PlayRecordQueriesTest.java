/*
 * Checks VideoDBManager's play-record queries against four saves. The fourth save reuses the first
 * one's chapter and video, so it must replace that record rather than add a second one. Every
 * lookup that follows is then checked against the expected records or key sets.
 */
package com.tellenix.player;

import com.tellenix.testing.AppTest;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoPlayInfoBean;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;

/** VideoDBManager's play-record queries: one record per chapter and video. */
public class PlayRecordQueriesTest extends AppTest {

    /**
     * Chains the setters, so each of them must return the bean. The video id goes in as both the
     * second and the third constructor argument.
     */
    static VideoPlayInfoBean record(String chapterId, String videoId, String priceId, long position, long time) {
        return new VideoPlayInfoBean(chapterId, videoId, videoId).setPriceId(priceId).setPosition(position).setUpdataTime(time);
    }

    static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void recordsAreKeptPerChapterAndVideoAndQueried() {
        VideoDBManager db = VideoDBManager.getInstance();
        assertTrue(db.saveVideoPlayInfo(record("1001", "v1", "101", 5000, 100), false, false));
        db.saveVideoPlayInfo(record("1001", "v2", "101", 7000, 300).setHasFinishWatch(true), false, false);
        db.saveVideoPlayInfo(record("2001", "v3", "102", 9000, 500), false, false);
        // Same chapter and video as the first save but with a new position, so the lookup below
        // must give 6000, not 5000.
        db.saveVideoPlayInfo(record("1001", "v1", "101", 6000, 200), false, false);
        assertFalse(db.saveVideoPlayInfo(null, false, false));

        assertEquals(6000, db.getVideoPlayInfo("1001", "v1").getPosition());
        assertNull(db.getVideoPlayInfo("2001", "v1"));
        // v2 was saved with position 7000 and marked finished, yet the test expects it to read
        // back as 0.
        assertEquals(0, db.getVideoPlayInfoByVideoId("v2").getPosition());
        // Both price-101 records qualify. v2 has the later update time (300 against 200) even
        // though v1 was saved last, so "latest" is decided by update time, not by save order.
        assertEquals("v2", db.getLatestVideoPlayInfoByPriceId("101").getVideoId());
        assertEquals(set("v1", "v2"), db.getVideoPlayInfosByPriceId("101").keySet());
        assertEquals(set("v1", "v2"), db.getVideoPlayInfosByChapterId("1001").keySet());
        // v9 was never saved, so it is simply absent from the map rather than making the query
        // fail.
        assertEquals(set("v1", "v3"), db.getVideoPlayInfosByVideoIds(new java.util.ArrayList<>(set("v1", "v3", "v9"))).keySet());
    }
}
