/*
 * Holds the chapter and class names that every question-screen doorbell shares. Subclasses pass
 * them through the protected constructor, and because the fields are final, a doorbell never
 * changes after it is created.
 */
package com.tellenix.bean.doorbell.topic;

import java.io.Serializable;

/**
 * Common type of the doorbells that open the question screen.
 */
public abstract class TopicDoorBell implements Serializable {

    private final String chapterName;
    private final String className;

    protected TopicDoorBell(String chapterName, String className) {
        this.chapterName = chapterName;
        this.className = className;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getClassName() {
        return className;
    }
}
