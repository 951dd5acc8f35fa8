/*
 * Carries the chapter and class ids for drawing a new test from a chapter, with their names held
 * in TopicDoorBell. All of them are fixed at construction.
 */
package com.tellenix.bean.doorbell.topic;

/**
 * 抽题：为一章新抽一套题
 */
public class ExtractModeDoorBell extends TopicDoorBell {

    private final String chapterId;
    private final String classId;

    public ExtractModeDoorBell(String chapterId, String chapterName, String classId, String className) {
        super(chapterName, className);
        this.chapterId = chapterId;
        this.classId = classId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getClassId() {
        return classId;
    }
}
