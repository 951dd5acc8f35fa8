/*
 * Holds a status code and a list of test records, one TopicRecordItem per entry. Each item keeps
 * chapter and test ids, the test name, a start time string and several int counters.
 */
package com.tellenix.bean;

import java.util.List;

/**
 * 做题记录bean
 */
public class TopicRecordBean extends God
{

    /**
     * Kept as an int here, whereas VideoPlayInfoFromServer keeps its code as a String.
     */
    private int code;
    private List<TopicRecordItem> list;

    public int getCode()
    {
        return code;
    }

    public List<TopicRecordItem> getList()
    {
        return list;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setList(List<TopicRecordItem> list)
    {
        this.list = list;
    }

    /**
     * Int fields default to 0 and string fields to null when never set. beginTime is kept as a raw
     * string that nothing here parses. chapterId is a String, unlike the int chapterId that
     * VideoPlayInfo2Server carries.
     */
    public static class TopicRecordItem extends God
    {
        private String chapterId;
        private String testId;
        private int duration;
        private int numbers;
        private int rights;
        private String testName;
        private int df;
        private String beginTime;

        public String getBeginTime()
        {
            return beginTime;
        }

        public String getChapterId()
        {
            return chapterId;
        }

        public int getDf()
        {
            return df;
        }

        public int getDuration()
        {
            return duration;
        }

        public int getNumbers()
        {
            return numbers;
        }

        public int getRights()
        {
            return rights;
        }

        public String getTestId()
        {
            return testId;
        }

        public String getTestName()
        {
            return testName;
        }

        public void setBeginTime(String beginTime)
        {
            this.beginTime = beginTime;
        }

        public void setDf(int df)
        {
            this.df = df;
        }

        public void setDuration(int duration)
        {
            this.duration = duration;
        }

        public void setNumbers(int numbers)
        {
            this.numbers = numbers;
        }

        public void setRights(int rights)
        {
            this.rights = rights;
        }

        public void setTestId(String testId)
        {
            this.testId = testId;
        }

        public void setTestName(String testName)
        {
            this.testName = testName;
        }
    }
}
