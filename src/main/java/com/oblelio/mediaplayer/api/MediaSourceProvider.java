package com.oblelio.mediaplayer.api;

import com.oblelio.mediaplayer.model.VideoInfo2;

import java.util.List;

/**
 * Supplies display names and child entries for VideoInfo2 items, and receives the selected one.
 */
public interface MediaSourceProvider {
    /**
     * 获取显示的名间
     *
     * @param videoInfo
     * @return
     */
    String getDisplayName(VideoInfo2 videoInfo);
    /**
     * 获取VideoInfo2的子项
     *
     * @param videoInfo
     * @return
     */
    List<? extends VideoInfo2> getChildren(VideoInfo2 videoInfo);
    /**
     * 选择一项
     *
     * @param videoInfo
     */
    void select(VideoInfo2 videoInfo);
}
