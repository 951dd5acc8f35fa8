/*
 * Carries what is needed to open one chapter's questions: an int chapter id (a String in
 * ExtractModeDoorBell), the page it was opened from and the TopicMode. The names are kept in
 * TopicDoorBell. Every field is final.
 */
package com.tellenix.bean.doorbell.topic;

import com.tellenix.enumerate.PageSet;
import com.tellenix.enumerate.TopicMode;

/**
 * 打开一章的题目
 */
public class HasChapterTopicDoorBell extends TopicDoorBell {

    private final int chapterId;
    private final PageSet from;
    private final TopicMode mode;

    public HasChapterTopicDoorBell(int chapterId, String chapterName, String className, PageSet from, TopicMode mode) {
        super(chapterName, className);
        this.chapterId = chapterId;
        this.from = from;
        this.mode = mode;
    }

    public int getChapterId() {
        return chapterId;
    }

    public PageSet getFrom() {
        return from;
    }

    public TopicMode getMode() {
        return mode;
    }
}
