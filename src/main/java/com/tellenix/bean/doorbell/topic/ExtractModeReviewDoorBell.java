/*
 * Reuses the extract-mode fields to reopen a test already drawn, found by testId. Its chapterId is
 * always null, so receivers must use getTestId instead.
 */
package com.tellenix.bean.doorbell.topic;

/**
 * 查看已经抽过的一套题
 */
public class ExtractModeReviewDoorBell extends ExtractModeDoorBell {

    private final String testId;

    public ExtractModeReviewDoorBell(String testId, String chapterName, String classId, String className) {
        super(null, chapterName, classId, className);
        this.testId = testId;
    }

    public String getTestId() {
        return testId;
    }
}
