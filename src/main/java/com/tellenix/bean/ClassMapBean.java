/*
 * Holds a class-map response: a code, a base path, a lock mode with its setting string, a teacher
 * list and a list of MapVideoDetail entries, each carrying its own chapters. Lock state is kept as
 * ints and read through check methods. The outer lockType picks between chapter-level (1) and
 * class-level (2) locking, while each class and each chapter has its own 0/1 lock flag.
 * MapVideoDetail and ChapterBean extend the course-page beans in VideoDetail, so they inherit
 * those fields and add map-specific class, test and lock data.
 */
package com.tellenix.bean;

import java.util.List;

public class ClassMapBean extends God
{

    /**
     * These are the lockType values the two check methods test for; any other value, including the
     * default 0, makes both checkLockTypeChapter and checkLockTypeClass return false.
     */
    private static final int LOCK_TYPE_CHAPTER = 1;
    private static final int LOCK_TYPE_CLASS = 2;
    private int code;
    private String basepath;
    private int lockType;
    /**
     * Kept as a raw string; nothing in this class parses it or relates it to lockType.
     */
    private String lockSetting;
    private List<TeachersBean> teachers;
    private List<MapVideoDetail> videos;


    /**
     * True only when lockType is exactly 1; for example lockType 2 gives false here and true from
     * checkLockTypeClass.
     */
    public boolean checkLockTypeChapter()
    {
        return getLockType() == LOCK_TYPE_CHAPTER;
    }

    public boolean checkLockTypeClass()
    {
        return getLockType() == LOCK_TYPE_CLASS;
    }

    public String getBasepath()
    {
        return basepath;
    }

    public int getCode()
    {
        return code;
    }

    public String getLockSetting()
    {
        return lockSetting;
    }

    public int getLockType()
    {
        return lockType;
    }

    public List<TeachersBean> getTeachers()
    {
        return teachers;
    }

    public List<MapVideoDetail> getVideos()
    {
        return videos;
    }

    public void setBasepath(String basepath)
    {
        this.basepath = basepath;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setLockSetting(String lockSetting)
    {
        this.lockSetting = lockSetting;
    }

    public void setLockType(int lockType)
    {
        this.lockType = lockType;
    }

    public void setTeachers(List<TeachersBean> teachers)
    {
        this.teachers = teachers;
    }

    public void setVideos(List<MapVideoDetail> videos)
    {
        this.videos = videos;
    }

    /**
     * One class entry on the map. It inherits every field of VideoDetail (code, msg, course,
     * videos and so on) and adds parent, test-count, role and lock fields, plus its own chapter
     * list typed as ChapterBean.
     */
    public static class MapVideoDetail extends VideoDetail
    {
        /**
         * classLock uses 1 for locked and 0 for unlocked; setMapClassLock stores only one of these
         * two, but setClassLock accepts any int.
         */
        private static final int MAP_CLASS_LOCK = 1;
        private static final int MAP_CLASS_UNLOCK = 0;

        private String parentName;
        private String parentPriceId;
        private String classId;
        private int parentId;
        private String itemId;
        private String classDesc;
        private int role;
        private int classLock;
        private int testCount;
        private int testOverCount;
        /**
         * Separate from the inherited videos list; MapTopViewPagerBean.setData takes this list to
         * compute its test and video counts.
         */
        private List<ChapterBean> chapters;

        public List<ChapterBean> getChapters()
        {
            return chapters;
        }

        public String getClassDesc()
        {
            return classDesc;
        }

        public String getClassId()
        {
            return classId;
        }

        public int getClassLock()
        {
            return classLock;
        }

        public String getItemId()
        {
            return itemId;
        }

        public int getParentId()
        {
            return parentId;
        }

        public String getParentName()
        {
            return parentName;
        }

        public String getParentPriceId()
        {
            return parentPriceId;
        }

        public int getRole()
        {
            return role;
        }

        public int getTestCount()
        {
            return testCount;
        }

        public int getTestOverCount()
        {
            return testOverCount;
        }


        public void setChapters(List<ChapterBean> chapters)
        {
            this.chapters = chapters;
        }

        public void setClassId(String classId)
        {
            this.classId = classId;
        }

        public void setClassLock(int classLock)
        {
            this.classLock = classLock;
        }

        public void setItemId(String itemId)
        {
            this.itemId = itemId;
        }

        public void setParentId(int parentId)
        {
            this.parentId = parentId;
        }

        public void setParentName(String parentName)
        {
            this.parentName = parentName;
        }

        public void setParentPriceId(String parentPriceId)
        {
            this.parentPriceId = parentPriceId;
        }

        public void setRole(int role)
        {
            this.role = role;
        }

        public void setTestCount(int testCount)
        {
            this.testCount = testCount;
        }

        public void setTestOverCount(int testOverCount)
        {
            this.testOverCount = testOverCount;
        }



        /**
         * A chapter within a map class: it inherits the chapter name, id and video list from
         * ChaptersBean and adds test id, score, status, a corresponding chapter id and a 0/1 lock
         * flag.
         */
        public static class ChapterBean extends VideoDetail.VideoCategory.ChaptersBean
        {
            /**
             * Same encoding as the class lock: 1 is locked, 0 is unlocked.
             */
            private static final int MAP_CHAPTER_LOCK = 1;
            private static final int MAP_CHAPTER_UNLOCK = 0;

            private String corrChapterId;
            private String testId;
            /**
             * MapTopViewPagerBean adds a chapter to testOverCount only when this score is strictly
             * above 60.0.
             */
            private double testScore;
            private int testStatus;
            private int chapterLock;


            /**
             * Any chapterLock other than 1, including the default 0 of a new instance, reads as
             * unlocked.
             */
            public boolean checkChapterHasLock()
            {
                return getChapterLock() == MAP_CHAPTER_LOCK;
            }

            public int getChapterLock()
            {
                return chapterLock;
            }

            public String getCorrChapterId()
            {
                return corrChapterId;
            }

            public String getTestId()
            {
                return testId;
            }

            public double getTestScore()
            {
                return testScore;
            }

            public int getTestStatus()
            {
                return testStatus;
            }

            public void setChapterLock(int chapterLock)
            {
                this.chapterLock = chapterLock;
            }

            /**
             * Keeps the field at 0 or 1 so that checkChapterHasLock returns the same boolean that
             * was passed in.
             */
            public void setChapterLockState(boolean locked)
            {
                if(locked)
                {
                    setChapterLock(MAP_CHAPTER_LOCK);
                }
                else
                {
                    setChapterLock(MAP_CHAPTER_UNLOCK);
                }
            }
            public void setCorrChapterId(String corrChapterId)
            {
                this.corrChapterId = corrChapterId;
            }

            public void setTestId(String testId)
            {
                this.testId = testId;
            }

            public void setTestScore(double testScore)
            {
                this.testScore = testScore;
            }

            public void setTestStatus(int testStatus)
            {
                this.testStatus = testStatus;
            }
        }


        /**
         * True only for classLock equal to 1; a value such as 2 stored through setClassLock reads
         * as unlocked.
         */
        public  boolean checkClassHasLock() {
            return getClassLock() == MAP_CLASS_LOCK;
        }
        /**
         * Maps true to 1 and false to 0, so checkClassHasLock afterwards returns the same boolean.
         */
        public  void setMapClassLock(boolean locked) {
            if(locked)
                setClassLock(MAP_CLASS_LOCK);
            else
                setClassLock(MAP_CLASS_UNLOCK);

        }
    }

    /**
     * Name, description and image for the outer teachers list; unlike VideoDetail.Teacher, which
     * has the same three fields, it has no JSON parsing helper.
     */
    public static class TeachersBean
    {

        private String name;
        private String desc;
        private String img;

        public String getDesc()
        {
            return desc;
        }

        public String getImg()
        {
            return img;
        }

        public String getName()
        {
            return name;
        }

        public void setDesc(String desc)
        {
            this.desc = desc;
        }

        public void setImg(String img)
        {
            this.img = img;
        }

        public void setName(String name)
        {
            this.name = name;
        }
    }
}
