package com.oblelio.mediaplayer.api;

import com.oblelio.mediaplayer.model.VideoInfo2;

import java.util.List;

/**
 * Supplies the local file to play and child entries for VideoInfo2 items, and receives the selected one.
 */
public interface MediaSourceProvider {
    /**
     * 获取本地播放路径（没有本地文件时为空）
     *
     * @param videoInfo
     * @return
     */
    String getLocalPath(VideoInfo2 videoInfo);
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
