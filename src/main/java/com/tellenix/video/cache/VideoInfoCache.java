/*
 * Resolves video info beans by video id on a pool of four threads, and delivers each result
 * through LoadCallback on the main thread. Each load checks an in-memory map first, then JSON
 * saved in SharedPreferences, then a network request. JSON fetched from the network is written
 * back to preferences, so later loads and later runs of the process skip the network. The running
 * task is keyed by its view's hash code, so a new load for the same view cancels the previous one.
 * release() tears down the pool and handler and clears the singleton, so getInstance must be
 * called again before loading.
 */
package com.tellenix.video.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tellenix.util.DataRequester;
import com.tellenix.util.LogUtil;
import com.tellenix.video.net.VideoUrlBuilder;
import com.tellenix.video.model.CCVideoBean;
import com.tellenix.video.model.VideoDownloadInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频信息缓存类
 * <p>
 */
public class VideoInfoCache {

    /**
     * Name of the private preferences file that stores raw video info JSON, keyed by video id.
     */
    public static final String PREFS_NAME = "CCVideoInfos";

    /**
     * Runs LoadTask bodies off the main thread; at most four loads run at once and the rest wait
     * in the queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Every callback is posted through this handler, so LoadCallback methods run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Latest task started for each view, keyed by View.hashCode(); entries are replaced but never
     * removed.
     */
    private Map<Integer, LoadTask> tasks = new HashMap<>();
    /**
     * Synchronized because pool threads read and write it concurrently; it holds parsed beans
     * keyed by video id.
     */
    private Map<String, CCVideoBean> beans = Collections.synchronizedMap(new HashMap<>());
    private final SharedPreferences prefs;

    public VideoInfoCache(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static VideoInfoCache instance;

    /**
     * The context passed on the first call opens the preferences; contexts passed on later calls
     * are ignored.
     */
    public static VideoInfoCache getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoInfoCache.class) {
                if (instance == null) {
                    instance = new VideoInfoCache(context);
                }
            }
        }
        return instance;
    }

    public void release() {
        for (LoadTask task : tasks.values()) {
            if (task != null) {
                // Setting the cancelled flag stops a task that is still running from posting its
                // result.
                task.cancel(true);
            }
        }
        // shutdownNow interrupts running tasks and drops queued ones.
        executor.shutdownNow();
        executor = null;
        // This also removes the onFailed posts that the cancel calls above have just queued, so
        // release delivers no new callbacks.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        instance = null;
    }

    public void load(View v, String videoId, LoadCallback callback) {
        // A null view makes this a no-op, and no callback is invoked.
        if (v != null) {
            LoadTask previousTask = tasks.get(v.hashCode());
            if (previousTask != null) {
                // The old task's callback gets onFailed right away, and its own result is not
                // posted if it finishes later.
                previousTask.cancel(true);
            }
            LoadTask newTask = new LoadTask(videoId, callback);
            tasks.put(v.hashCode(), newTask);
            executor.execute(newTask);
        }
    }


    public interface LoadCallback {
        void onStart(String videoId);

        void onLoaded(CCVideoBean data, String videoId);

        void onFailed(String videoId);
    }

    public class LoadTask implements Runnable {
        private final String videoId;
        private final LoadCallback callback;
        /**
         * Read in run() before each post; once true, run() posts nothing further.
         */
        private boolean cancelled;

        public LoadTask(String videoId, LoadCallback callback) {
            this.videoId = videoId;
            this.callback = callback;
        }

        public LoadTask cancel(boolean cancel) {
            this.cancelled = cancel;
            if (callback != null) {
                // onFailed is posted whatever value is passed and whether or not run() has started
                // or finished.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(videoId);
                    }
                });
            }
            return this;
        }

        @SuppressLint("CommitPrefEdits")
        @Override
        public void run() {
            // If either the id or the callback is null, the task does nothing.
            if (videoId != null && callback != null) {
                try {
                    CCVideoBean data = beans.get(videoId);
                    if (data == null) {
                        String json = null;
                        if (data == null) {
                            // Preferences are consulted only when the in-memory map has no bean
                            // for this id.
                            json = prefs.getString(videoId, null);
                        }

                        if (json == null) {
                            json = DataRequester.getInstance().request(DataRequester.CachePolicy.NetFirst, VideoUrlBuilder.buildVideoInfoUrl(videoId));
                            if (!TextUtils.isEmpty(json)) {
                                // Only non-empty responses are stored, so a failed or empty fetch
                                // is retried from the network on the next load.
                                prefs.edit().putString(videoId, json).commit();
                            }
                        }

                        data = CCVideoBean.objectFromData(json);
                        // Whatever the parse returns is cached, including null; a null entry looks
                        // like a miss, so the next load goes to preferences again.
                        beans.put(videoId, data);
                    }

                    if (!cancelled) {
                        final CCVideoBean result = data;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null parse result is reported as a failure rather than a load.
                                if (result != null) {
                                    callback.onLoaded(result, videoId);
                                } else {
                                    callback.onFailed(videoId);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network and parse exceptions end here and are reported as onFailed unless
                    // the task was cancelled.
                    LogUtil.error(VideoDownloadInfo.class, e);
                    if (!cancelled) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(videoId);
                            }
                        });
                    }
                }
            }
        }
    }
}
