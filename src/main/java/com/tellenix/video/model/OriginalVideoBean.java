/*
 * One video of a course chapter, used as the input to the download commands. VideoDownloader takes
 * polyvId as its video id and title for its file names.
 */
package com.tellenix.video.model;

import com.tellenix.bean.God;

/**
 * 课程章节中的一个视频；polyvId是视频服务器上的视频id
 */
public class OriginalVideoBean extends God {

    private String polyvId;
    private String title;
    private String courseId;
    private String unitId;
    private String chapterId;
    /** 是否允许下载 */
    private boolean downloadRole;

    /**
     * 由下载记录还原视频
     */
    public static OriginalVideoBean create(VideoDownloadInfo info) {
        OriginalVideoBean bean = new OriginalVideoBean();
        bean.polyvId = info.getVideoId();
        bean.title = info.getTitle();
        bean.courseId = info.getCourseId();
        bean.unitId = info.getUnitId();
        bean.chapterId = info.getChapterId();
        // A bean rebuilt from a stored download record always passes haveDownloadRole, so it can
        // be queued again.
        bean.downloadRole = true;
        return bean;
    }

    public String getPolyvId() {
        return polyvId;
    }

    public String getTitle() {
        return title;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public boolean haveDownloadRole() {
        return downloadRole;
    }
}
