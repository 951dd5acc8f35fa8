/*
 * Runs the app's background jobs one Intent at a time on the worker thread that IntentService
 * supplies. Callers go through start, which stores a ServiceAction under the enum's simple class
 * name, and onHandleIntent reads it back by the same key. AppStart runs the full chain of init,
 * upload, sync and update tasks, but only when a network is connected and the user is logged in.
 * UploadVideoPlayInfo runs just the upload. ExecuteRunnable has no case, so that intent does
 * nothing, and any exception thrown by a task is logged instead of ending the service.
 */
package com.tellenix.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.tellenix.business.topic.TopicManager;
import com.tellenix.task.VersionUpdater;
import com.tellenix.task.sync.AppInitializer;
import com.tellenix.task.sync.CacheCleanTask;
import com.tellenix.task.sync.DataCleaner;
import com.tellenix.task.sync.DataSyncTask;
import com.tellenix.task.sync.StartupTask;
import com.tellenix.task.sync.UserSyncTask;
import com.tellenix.task.sync.VideoPlayInfoUploader;
import com.tellenix.global.UserInfo;
import com.tellenix.util.LogUtil;
import com.tellenix.util.VersionUtil;
import com.tellenix.util.tools.AppTools;
import com.oblelio.mediaplayer.util.NetworkUtils;

/**
 * 统一处理各种后台任务
 */
public class EverStarService extends IntentService {
    public static final String TAG = "EverStarService";

    public static enum ServiceAction {
        AppStart,
        UploadVideoPlayInfo,
        ExecuteRunnable,
    }

    public EverStarService() {
        super(TAG);
    }



    private void syncIfLoggedIn() {
        if (NetworkUtils.isAnyNetworkConnected(getApplicationContext()) && UserInfo
                .getInstance()
                .hasLogin
                        ()) {
            runBackgroundTasks();
        }

    }


    public static void start(Context c, ServiceAction action) {
        c.startService(new Intent(c, EverStarService.class).putExtra(ServiceAction
                .class
                .getSimpleName(), action));
    }


    /**
     * 业务相关的同步操作
     */
    private void runBackgroundTasks() {
        // The four groups run in this order on the service's worker thread. The update check comes
        // last and runs only while the version code is below 3400.
        initServices();//初始化各种服务
        initAppTasks();//app后台任务
        uploadVideoPlayInfo();//上传视频记录
        runDataSync();
        if(VersionUtil.getVersionCode() < 3400) {
            new VersionUpdater().checkUpdate();
        }
    }


    private void initServices() {
        new UserSyncTask(this).runTask();//用户同步
        new StartupTask().runTask();
        AppTools.init();
        TopicManager.init(this.getApplicationContext());
    }



    private void initAppTasks() {
        new CacheCleanTask().run();
        AppTools.initWithContext(this);
        new AppInitializer(this).runTask();
        DataCleaner.clean(this);
    }



    private void runDataSync() {
        new DataSyncTask().runTask();
    }


    /**
     * 上传观看的视频记录
     */
    private void uploadVideoPlayInfo() {
        new VideoPlayInfoUploader().runTask();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The catch wraps the whole chain, so an exception in one task skips every task after it
        // for this intent. The next intent starts again from the beginning.
        try {
            ServiceAction action = (ServiceAction) intent.getSerializableExtra
                    (ServiceAction.class.getSimpleName());
            if (action != null) {
                switch (action) {
                    case AppStart:
                        syncIfLoggedIn();
                        break;
                    case UploadVideoPlayInfo:
                        uploadVideoPlayInfo();
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.printException(TAG,e);
        }
    }
}
