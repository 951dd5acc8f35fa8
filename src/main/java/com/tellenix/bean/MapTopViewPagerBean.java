/*
 * Builds header data for one class on the map from a MapVideoDetail. setData copies the parent
 * name, description and lock flag and keeps the class's chapter list. getLocalChangeData then
 * derives test and video counts from that list. Test counts come from fields on each chapter,
 * while the video count asks VideoDBManager for the play records saved for each chapter. classId
 * and the two progress values are set only through their setters. setData has to run before
 * getLocalChangeData, because the counts read the chapter list that setData stores.
 */
package com.tellenix.bean;

import android.text.TextUtils;

import com.tellenix.util.CollectionUtils;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoPlayInfoBean;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MapTopViewPagerBean extends God
{
    /**
     * Set by setData; mChapter is the same list object its getChapters returns, not a copy.
     */
    private ClassMapBean.MapVideoDetail mClassBean;
    private List<ClassMapBean.MapVideoDetail.ChapterBean> mChapter;

    private String className;
    private String classDesc;
    private int testCount;
    private int testOverCount;
    private int videoCount;
    private int videoOverCount;
    private int classId;
    private boolean classLock;
    private int videoProgressRand;
    private int videoClassProgress;

    public MapTopViewPagerBean()
    {
        super();
    }

    /**
     * A chapter adds to testCount when its corresponding chapter id is non-empty, and to
     * testOverCount when its score is strictly above 60.0. The two checks are independent. For
     * example, scores 80, 60 and 61 with ids on the first two chapters give testCount 2 and
     * testOverCount 2.
     */
    private void getLocalTopicInfo()
    {
        //本地做题记录
        if (CollectionUtils.isEmpty(mChapter))
        {
            //置空
            testCount = 0;
            testOverCount = 0;
        }
        else
        {
            // Reset before counting so that a repeated call does not add onto the previous totals.
            testCount = 0;
            testOverCount = 0;
            for (ClassMapBean.MapVideoDetail.ChapterBean chapterBean : mChapter)
            {
                if (!TextUtils.isEmpty(chapterBean.getCorrChapterId()))
                {
                    testCount++;
                }
                if (chapterBean.getTestScore() > 60.0)
                {
                    testOverCount++;
                }
            }

        }
    }

    /**
     * videoCount becomes the number of chapters, and videoOverCount the total number of saved play
     * records across them. For three chapters with 2, 0 and 1 records, both come out as 3.
     */
    private void getLocalVideoInfo()
    {
        //本地视频记录
        if (CollectionUtils.isEmpty(mChapter))
        {
            //置空
            videoCount = 0;
            videoOverCount = 0;
        }
        else
        {
            // Looks up saved play records for each chapter, using the chapter id converted to a
            // string as the key, and adds up their counts.
            videoOverCount = 0;
            for (ClassMapBean.MapVideoDetail.ChapterBean chapterBean : mChapter)
            {
                ConcurrentHashMap<String, VideoPlayInfoBean> videoPlayInfoBeanConcurrentHashMap = VideoDBManager.getInstance()
                        .getVideoPlayInfosByChapterId(String.valueOf(chapterBean.getCharpterId()));
                videoCount = mChapter.size();
                videoOverCount += videoPlayInfoBeanConcurrentHashMap.size();
            }
        }
    }

    public String getClassDesc()
    {
        return classDesc;
    }

    public int getClassId()
    {
        return classId;
    }

    public String getClassName()
    {
        return className;
    }

    /**
     * Refreshes all four derived counts in one call; callers read them through the getters
     * afterwards.
     */
    public void getLocalChangeData()
    {
        getLocalTopicInfo();
        getLocalVideoInfo();
    }

    public int getTestCount()
    {
        return testCount;
    }

    public int getTestOverCount()
    {
        return testOverCount;
    }


    public int getVideoClassProgress()
    {
        return videoClassProgress;
    }

    public int getVideoCount()
    {
        return videoCount;
    }

    public int getVideoOverCount()
    {
        return videoOverCount;
    }

    public int getVideoProgressRand()
    {
        return videoProgressRand;
    }

    public boolean isClassLock()
    {
        return classLock;
    }

    public void setClassDesc(String classDesc)
    {
        this.classDesc = classDesc;
    }

    public void setClassId(int classId)
    {
        this.classId = classId;
    }

    public void setClassLock(boolean classLock)
    {
        this.classLock = classLock;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    /**
     * Leaves classId untouched, so it keeps whatever setClassId last stored, 0 by default.
     */
    public void setData(ClassMapBean.MapVideoDetail videoBean)
    {
        this.mClassBean = videoBean;
        mChapter = this.mClassBean.getChapters();
        setClassName(videoBean.getParentName());
        setClassDesc(videoBean.getClassDesc());
        setClassLock(videoBean.checkClassHasLock());
    }

    public void setTestCount(int testCount)
    {
        this.testCount = testCount;
    }

    public void setTestOverCount(int testOverCount)
    {
        this.testOverCount = testOverCount;
    }

    public void setVideoClassProgress(int videoClassProgress)
    {
        this.videoClassProgress = videoClassProgress;
    }

    public void setVideoCount(int videoCount)
    {
        this.videoCount = videoCount;
    }

    public void setVideoOverCount(int videoOverCount)
    {
        this.videoOverCount = videoOverCount;
    }

    public void setVideoProgressRand(int videoProgressRand)
    {
        this.videoProgressRand = videoProgressRand;
    }
}
