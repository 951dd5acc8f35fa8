package com.tellenix.api;

import b.b_2;
import b.c.c_2;
import b.c.e;
import b.c.f;
import b.c.k;
import b.c.o;
import b.c.p;
import b.c.s;
import b.c.t;

import com.tellenix.bean.ClassMapBean;
import com.tellenix.bean.ExtractModeChapterInfoBean;
import com.tellenix.bean.NewsSearchBean;
import com.tellenix.bean.StuffOrderBean;
import com.tellenix.bean.TimeCodeResult;
import com.tellenix.bean.TopicRecordBean;
import com.tellenix.bean.VideoPlayInfoFromServer;

/**
 * <p>
 * Description: API
 */
public interface WebApi {

    String BASE_URL = ApiUrls.WWW_HOST;

    /**
     * 搜索新闻资讯
     */

    @f(a = "/qinfomation/{productType}/search.do?")
    b_2<NewsSearchBean> searchNews(@s(a = "productType") String productType, @t(a = "keyword") String keyword, @t(a = "downloadUserId") String downloadUserId, @t(a = "channelId") String channelId, @t(a = "pageNo") int pageNo);

    /**
     * 获取资料列表
     */

    @f(a = "/xtk/books.do?")
    @k(a = "Cache-Control:no-store")
    c.d_2<StuffOrderBean> getStuffOrders(@t(a = "productType") String productType, @t(a = "username") String username);

    /**
     * 获取课程目录
     */

    @f(a = "/xtk/{username}/map.do")
    b_2<ClassMapBean> getClassMap(@s(a = "username") String username, @t(a = "productType") String productType);

    /**
     * 上传点播课播放记录
     */
    @o(a = "/video/user/{username}.do")
    @e
    b_2<TimeCodeResult> submitVideoRecord(@s(a = "username") String username, @c_2(a = "phoneId") String phoneId, @c_2(a = "productType") String productType, @c_2(a = "videos") String data);

    /**
     * 获取点播课播放记录
     */

    @f(a = "/video/user/{username}.do")
    b_2<VideoPlayInfoFromServer> getVideoPlayInfo(@s(a = "username") String username, @t(a = "phoneId") String phoneId, @t(a = "productType") String productType, @t(a = "time") String time);

    /**
     * 获取真题模考信息
     */

    @p(a = "/testpaper/{productType}/{username}.do")
    b_2<ExtractModeChapterInfoBean> getExtractModeChapterInfo(@s(a = "productType") String productType, @s(a = "username") String username, @t(a = "chapterId") String chapterId, @t(a = "classId") String classId);

    /**
     * 获取单元测试列表
     */

    @f(a = "/testpaper/{productType}/{username}/tests.do")
    c.d_2<TopicRecordBean> getTopicRecords(@s(a = "productType") String productType, @s(a = "username") String username);

}
