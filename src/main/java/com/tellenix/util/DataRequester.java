/*
 * Holds the single OkHttp client of the app and fetches text bodies from the network with the disk
 * cache as a fallback. getInstance builds the client lazily, once. While the client is built, an
 * interceptor is added that can send requests to another server, and a cache is attached only if
 * the application context already exists. request() first tries the network and, when that fails,
 * asks the cache alone; get() does the blocking calls for both.
 */
package com.tellenix.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one HTTP client, with a disk cache. Every HTTP call of the app goes through it.
 * When the system property learnhub.server is set (e.g. http://127.0.0.1:8089), requests for a
 * *.learnhub.example host go to that server instead, keeping path and query.
 */
public class DataRequester {

    public enum CachePolicy {
        /** 先请求网络，失败时用缓存 */
        NetFirst
    }

    private static DataRequester instance;

    private final OkHttpClient client;

    private DataRequester() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The property is read on every request, so setting or clearing it takes effect on
                // the next call; when it is unset or cannot be parsed, base is null and the
                // request goes out unchanged.
                String server = System.getProperty("learnhub.server");
                HttpUrl base = server == null ? null : HttpUrl.parse(server);
                if (base != null && request.url().host().endsWith(".learnhub.example")) {
                    // Only scheme, host and port are replaced, so path and query stay; a base
                    // without an explicit port gets its scheme's default port.
                    HttpUrl url = request.url().newBuilder()
                            .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        });
        // The constructor runs only once, so if the first getInstance call comes before the
        // application exists, this client never has a disk cache.
        Context context = AppUtil.getContext();
        if (context != null) {
            builder.cache(new Cache(new File(context.getCacheDir(), "http"), 20 * 1024 * 1024));
        }
        client = builder.build();
    }

    public static synchronized DataRequester getInstance() {
        if (instance == null) {
            instance = new DataRequester();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * A blocking GET of the body text, as the policy says; null when neither the network nor the
     * cache has it.
     */
    public String request(CachePolicy policy, String url) {
        // Blocking, so it has to be called off the main thread. The policy argument is not used in
        // choosing the order.
        String body = get(url, CacheControl.FORCE_NETWORK);
        // When the response is not cached, OkHttp answers FORCE_CACHE with a 504, which get()
        // turns into null.
        return body != null ? body : get(url, CacheControl.FORCE_CACHE);
    }

    private String get(String url, CacheControl cacheControl) {
        Request request = new Request.Builder().url(url).cacheControl(cacheControl).build();
        // try-with-resources closes the response, and with it the body, after the text has been
        // read.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            LogUtil.debug(DataRequester.class, url + ": " + e);
            return null;
        }
    }
}
