/*
 * Declares the Retrofit endpoints on the main web host: news search, book and course map lookups,
 * upload and fetch of on-demand video play records, test paper info and unit test lists. Path
 * placeholders come from @Path arguments, and the rest come from @Query or, for the form-encoded
 * video upload, @Field values. Retrofit escapes these values itself, unlike the hand-built strings
 * in ApiUrls. Methods returning Call are executed by the caller, while the two returning
 * Observable need the RxJava adapter that both WebApi getters in ServiceFactory install.
 */
package com.tellenix.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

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

    /**
     * Every relative path below starts with a slash, so Retrofit resolves it from the root of this
     * host; a bare host also satisfies Retrofit's rule that a base URL end in a slash.
     */
    String BASE_URL = ApiUrls.WWW_HOST;

    /**
     * 搜索新闻资讯
     */

    @GET("/qinfomation/{productType}/search.do?")
    Call<NewsSearchBean> searchNews(@Path("productType") String productType, @Query("keyword") String keyword, @Query("downloadUserId") String downloadUserId, @Query("channelId") String channelId, @Query("pageNo") int pageNo);

    /**
     * 获取资料列表
     */

    @GET("/xtk/books.do?")
    @Headers("Cache-Control:no-store")
    Observable<StuffOrderBean> getStuffOrders(@Query("productType") String productType, @Query("username") String username);

    /**
     * 获取课程目录
     */

    @GET("/xtk/{username}/map.do")
    Call<ClassMapBean> getClassMap(@Path("username") String username, @Query("productType") String productType);

    /**
     * 上传点播课播放记录
     */
    @POST("/video/user/{username}.do")
    @FormUrlEncoded
    Call<TimeCodeResult> submitVideoRecord(@Path("username") String username, @Field("phoneId") String phoneId, @Field("productType") String productType, @Field("videos") String data);

    /**
     * 获取点播课播放记录
     */

    @GET("/video/user/{username}.do")
    Call<VideoPlayInfoFromServer> getVideoPlayInfo(@Path("username") String username, @Query("phoneId") String phoneId, @Query("productType") String productType, @Query("time") String time);

    /**
     * 获取真题模考信息
     */

    @PUT("/testpaper/{productType}/{username}.do")
    Call<ExtractModeChapterInfoBean> getExtractModeChapterInfo(@Path("productType") String productType, @Path("username") String username, @Query("chapterId") String chapterId, @Query("classId") String classId);

    /**
     * 获取单元测试列表
     */

    @GET("/testpaper/{productType}/{username}/tests.do")
    Observable<TopicRecordBean> getTopicRecords(@Path("productType") String productType, @Path("username") String username);

}
