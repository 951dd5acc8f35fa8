/*
 * Adapts a course video to the player's VideoInfo2 and resolves its play URL only when asked.
 * playUrlOf fetches the video-info JSON network-first through DataRequester, parses it into
 * CCVideoBean and picks one definition by its position in the list.
 */
package com.tellenix.bean;

import com.oblelio.mediaplayer.model.VideoInfo2;
import com.tellenix.util.DataRequester;
import com.tellenix.video.model.CCVideoBean;
import com.tellenix.video.net.VideoUrlBuilder;

import java.util.List;

/**
 * A course video handed to the player. Its stream comes from the video host's info for its id.
 */
public class VideoInfo extends VideoInfo2 {

    public VideoInfo(String videoId, String title, String chapterId, String courseId, String unitId) {
        super(videoId, title, chapterId, courseId, unitId);
    }

    /**
     * The play URL of the definition the downloads use (the second best, or the only one); null
     * when the host gives none. Blocking.
     */
    @Override
    public String getPlayUrl() {
        return playUrlOf(getVideoId());
    }

    /**
     * getPlayUrl for any video id; the downloads fetch the same URL.
     */
    public static String playUrlOf(String videoId) {
        String json = DataRequester.getInstance().request(DataRequester.CachePolicy.NetFirst,
                VideoUrlBuilder.buildVideoInfoUrl(videoId));
        CCVideoBean bean = CCVideoBean.objectFromData(json);
        // A missing bean, or a missing or empty definition list, means there is no URL. Callers of
        // getPlayUrl must handle null.
        if (bean == null || bean.getDefinition() == null || bean.getDefinition().isEmpty()) {
            return null;
        }
        List<CCVideoBean.Definition> definitions = bean.getDefinition();
        // For list sizes 3, 2 and 1 the index is 1, 0 and 0. Math.max keeps a single definition at
        // index 0 rather than -1.
        return definitions.get(Math.max(0, definitions.size() - 2)).getPlayurl();
    }
}
