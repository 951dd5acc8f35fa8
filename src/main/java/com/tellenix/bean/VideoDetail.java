/*
 * Models course home page data: a code and message, a price detail, course info, teachers, a vip
 * flag, a base path, and categories that hold chapters, which in turn hold video items. Most
 * classes have a static objectFromData that parses a JSON string with a new Gson instance, filling
 * fields by reflection from JSON keys that match the field names exactly. ClassMapBean reuses
 * these types: MapVideoDetail extends VideoDetail and ChapterBean extends ChaptersBean. Most
 * setters return void, but setDetail and setMsg return this so they can be chained.
 */
package com.tellenix.bean;

import com.google.gson.Gson;
import com.tellenix.video.model.CCVideoBean;
import com.tellenix.video.model.OriginalVideoBean;

import java.util.List;

/**
 * 课程首页请求回来的课时bean
 */

public class VideoDetail extends God
{

    private int code;
    private String msg;
    private VideoHomePageBean.PricesBean detail;
    private CourseBean course;
    private List<Teacher> teachers;
    private List<VideoCategory> videos;
    private boolean vip;

    /**
     * Gson throws JsonSyntaxException on malformed JSON; by default it ignores keys with no
     * matching field, and fields with no key keep their defaults.
     */
    public static VideoDetail objectFromData(String str)
    {

        return new Gson().fromJson(str, VideoDetail.class);
    }

    /**
     * Reads the basepath field declared further down; with no setter here, its value comes from
     * parsing.
     */
    public String getBasepath()
    {
        return basepath;
    }

    public int getCode()
    {
        return code;
    }

    public CourseBean getCourse()
    {
        return course;
    }

    public VideoHomePageBean.PricesBean getDetail()
    {
        return detail;
    }

    public String getMsg()
    {
        return msg;
    }


    /**
     * Named getTeaches but backs the teachers field; Gson goes by the field name, so the JSON key
     * is teachers.
     */
    public List<Teacher> getTeaches()
    {
        return teachers;
    }

    public List<VideoCategory> getVideos()
    {
        return videos;
    }

    public boolean isVip()
    {
        return vip;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setCourse(CourseBean course)
    {
        this.course = course;
    }

    /**
     * Returns this so calls can be chained, for example setDetail(d).setMsg(m).
     */
    public VideoDetail setDetail(VideoHomePageBean.PricesBean detail)
    {
        this.detail = detail;
        return this;
    }

    public VideoDetail setMsg(String msg)
    {
        this.msg = msg;
        return this;
    }


    public void setTeaches(List<Teacher> teachers)
    {
        this.teachers = teachers;
    }

    public void setVideos(List<VideoCategory> videos)
    {
        this.videos = videos;
    }

    public void setVip(boolean vip)
    {
        this.vip = vip;
    }

    /**
     * Plain string fields for the course; its objectFromData parses a course object on its own,
     * apart from a full VideoDetail.
     */
    public static class CourseBean extends God
    {

        private String stitle;
        private String sdesc;
        private String url;
        private String surl;
        private String feedId;
        private String tags;

        public static CourseBean objectFromData(String str)
        {

            return new Gson().fromJson(str, CourseBean.class);
        }

        public String getFeedId()
        {
            return feedId;
        }

        public String getSdesc()
        {
            return sdesc;
        }

        public String getStitle()
        {
            return stitle;
        }

        public String getSurl()
        {
            return surl;
        }

        public String getTags()
        {
            return tags;
        }

        public String getUrl()
        {
            return url;
        }

        public void setFeedId(String feedId)
        {
            this.feedId = feedId;
        }

        public void setSdesc(String sdesc)
        {
            this.sdesc = sdesc;
        }

        public void setStitle(String stitle)
        {
            this.stitle = stitle;
        }

        public void setSurl(String surl)
        {
            this.surl = surl;
        }

        public void setTags(String tags)
        {
            this.tags = tags;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }
    }

    public static class Teacher extends God
    {

        private String name;
        private String desc;
        private String img;

        public static Teacher objectFromData(String str)
        {

            return new Gson().fromJson(str, Teacher.class);
        }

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
    private String basepath;

    /**
     * One category of chapters under a parent id and name; parsing fills its chapters list with
     * ChaptersBean objects.
     */
    public static class VideoCategory extends God
    {

        private String parentName;
        private int parentId;
        private List<ChaptersBean> chapters;

        public static VideoCategory objectFromData(String str)
        {

            return new Gson().fromJson(str, VideoCategory.class);
        }

        public List<ChaptersBean> getChapters()
        {
            return chapters;
        }

        public int getParentId()
        {
            return parentId;
        }

        public String getParentName()
        {
            return parentName;
        }

        public void setChapters(List<ChaptersBean> chapters)
        {
            this.chapters = chapters;
        }

        public void setParentId(int parentId)
        {
            this.parentId = parentId;
        }

        public void setParentName(String parentName)
        {
            this.parentName = parentName;
        }

        /**
         * The fields keep the spelling charpterName and charpterId; they must match the JSON keys,
         * so renaming them would leave these values at null and 0 after parsing.
         */
        public static class ChaptersBean extends God
        {

            private String charpterName;
            private int charpterId;
            private List<VideoItemBean> videos;

            public static ChaptersBean objectFromData(String str)
            {

                return new Gson().fromJson(str, ChaptersBean.class);
            }

            public int getCharpterId()
            {
                return charpterId;
            }

            public String getCharpterName()
            {
                return charpterName;
            }

            public List<VideoItemBean> getVideos()
            {
                return videos;
            }

            public void setCharpterId(int charpterId)
            {
                this.charpterId = charpterId;
            }

            public void setCharpterName(String charpterName)
            {
                this.charpterName = charpterName;
            }

            public void setVideos(List<VideoItemBean> videos)
            {
                this.videos = videos;
            }

            /**
             * Adds a CCVideoBean reference to the inherited video fields; the setter stores the
             * reference as given and returns this for chaining.
             */
            public static class VideoItemBean extends OriginalVideoBean
            {
                private CCVideoBean mCCVideoInfo;

                public CCVideoBean getCCVideoInfo()
                {
                    return mCCVideoInfo;
                }

                public VideoItemBean setCCVideoInfo(CCVideoBean CCVideoInfo)
                {
                    mCCVideoInfo = CCVideoInfo;
                    return this;
                }
            }
        }
    }
}
