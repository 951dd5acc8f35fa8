package com.tellenix.player;

import com.tellenix.testing.AppTest;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoPlayInfoBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.*;

/** VideoDBManager's play-record queries: one record per chapter and video. */
public class PlayRecordQueriesTest extends AppTest {

    static VideoPlayInfoBean record(String chapterId, String videoId, String priceId, long position, long time) {
        return new VideoPlayInfoBean(chapterId, videoId, videoId).setPriceId(priceId).setPosition(position).setUpdataTime(time);
    }

    static HashSet<String> ids(Iterable<String> ids) {
        HashSet<String> set = new HashSet<>();
        for (String id : ids) {
            set.add(id);
        }
        return set;
    }

    @Test
    public void recordsAreReplacedQueriedAndMarkedSynced() {
        VideoDBManager db = VideoDBManager.getInstance();
        assertTrue(db.saveVideoPlayInfo(record("1001", "v1", "101", 5000, 100), false, false));
        db.saveVideoPlayInfo(record("1001", "v2", "101", 7000, 300).setHasFinishWatch(true), false, false);
        db.saveVideoPlayInfo(record("2001", "v3", "102", 9000, 500), false, false);
        db.saveVideoPlayInfo(record("1001", "v1", "101", 6000, 200), false, false);
        assertFalse(db.saveVideoPlayInfo(null, false, false));

        assertEquals(6000, db.getVideoPlayInfo("1001", "v1").getPosition());
        assertNull(db.getVideoPlayInfo("2001", "v1"));
        assertEquals(0, db.getVideoPlayInfoByVideoId("v2").getPosition());
        assertEquals("v2", db.getLatestVideoPlayInfoByPriceId("101").getVideoId());
        assertEquals(ids(Arrays.asList("v1", "v2")), ids(db.getVideoPlayInfosByPriceId("101").keySet()));
        assertEquals(ids(Arrays.asList("v1", "v2")), ids(db.getVideoPlayInfosByChapterId("1001").keySet()));
        assertEquals(ids(Arrays.asList("v1", "v3")),
                ids(db.getVideoPlayInfosByVideoIds(new ArrayList<>(Arrays.asList("v1", "v3", "v9"))).keySet()));

        assertEquals(3, db.getUnsyncedVideoPlayInfos().size());
        db.markVideoPlayInfosSynced(Collections.singletonList(record("1001", "v1", "101", 0, 0)));
        assertEquals(ids(Arrays.asList("v2", "v3")), unsynced(db));
        db.saveVideoPlayInfo(record("1001", "v1", "101", 8000, 600), false, false);
        assertEquals(ids(Arrays.asList("v1", "v2", "v3")), unsynced(db));
    }

    static HashSet<String> unsynced(VideoDBManager db) {
        HashSet<String> set = new HashSet<>();
        for (VideoPlayInfoBean bean : db.getUnsyncedVideoPlayInfos()) {
            set.add(bean.getVideoId());
        }
        return set;
    }
}
