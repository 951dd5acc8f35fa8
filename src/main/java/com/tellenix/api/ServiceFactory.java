/*
 * Hands out ready-to-use Retrofit service proxies, building a fresh Retrofit instance on every
 * call rather than keeping one. The WebApi and CourseApi.Service getters add an RxJava adapter.
 */
package com.tellenix.api;

/**
 * <p>
 * Description: 接口创建工具类
 */
public class ServiceFactory {


    public static final WebApi getApi() {
        return RetrofitBuilders.createCachedRetrofitBuilder(WebApi.BASE_URL)
                .build()
                .create(WebApi.class);
    }

    public static final CourseApi.Service getCourseApi(){
        return RetrofitBuilders.createCachedRetrofitBuilder(CourseApi.BASE_URL).build().create(CourseApi.Service.class);
    }

    public static final WebApi getApiNoCache() {
        return RetrofitBuilders.createNoCacheRetrofitBuilder(WebApi.BASE_URL)
                .build()
                .create(WebApi.class);
    }

    /**
     * getMobileApi and getCloudApi use the plain builder without an RxJava adapter, so their
     * proxies cannot return Observable.
     */
    public static final MobileApi getMobileApi(){
        return RetrofitBuilders.createRetrofitBuilder(ApiUrls.MOBILE_HOST).build().create(MobileApi.class);
    }

    public static final ClassMapApi getCloudApi(){
        return RetrofitBuilders.createRetrofitBuilder(ClassMapApi.CLOUD_BASE_URL).build().create(ClassMapApi.class);
    }

}
