/*
 * Runs video download commands on one background HandlerThread and shows download progress in a
 * single notification. The static helpers start the service with an Intent whose MIME type marks
 * it as either a global or a per-video action, after checkNetworkAndRun may ask the user first.
 * onStartCommand posts each intent to the worker, and there handleIntent passes it on to the
 * VideoDownloadManager. onCreate sets up the thread, posts the manager setup, registers the
 * network receiver and joins the EventBus. Losing the network pauses active downloads, and an
 * AppExit or Crash event stops or suspends downloads and ends the service.
 */
package com.tellenix.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.tellenix.global.EverStarApplication;
import com.tellenix.ui.activity.VideoDownloadActivity;
import com.tellenix.util.DeviceUtil;
import com.tellenix.util.LogUtil;
import com.tellenix.util.ToastUtil;
import com.oblelio.mediaplayer.util.NetworkUtils;
import com.tellenix.video.listener.DownloadCallback;
import com.tellenix.video.download.VideoActions.GlobalAction;
import com.tellenix.video.download.VideoActions.TaskAction;
import com.tellenix.video.download.VideoDownloadManager;
import com.tellenix.video.model.OriginalVideoBean;
import com.tellenix.video.model.VideoDownloadInfo;
import com.sytatia.escode.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDownloadService extends Service {
    public static final String TAG = "VideoDownloadService";

    /**
     * 全局操作和单个任务操作采用两种不同类型的Intent通信，便于区分。
     */
    public final static String GLOBAL_ACTION_TYPE = GlobalAction
            .class
            .getSimpleName();
    /**
     * Both type strings are set as the Intent's MIME type, not as its action. handleIntent
     * compares getType against them to choose the handler, so a type matching neither one is
     * ignored.
     */
    public final static String TASK_ACTION_TYPE = TaskAction
            .class
            .getSimpleName();

    /**
     * 后台下载的工作线程
     */
    private HandlerThread handlerThread;
    /**
     * Intents, network pauses and exit handling all reach downloadManager through this handler, on
     * the one worker thread.
     */
    private Handler workHandler;
    /**
     * The worker thread cannot show toasts directly, so they are posted here. onDestroy clears any
     * toast still pending.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private NotificationManager notificationManager;
    /**
     * 允许同时下载的文件个数
     */
    private int downloadCount;
    /**
     * 下载器
     */
    private VideoDownloadManager downloadManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private NetworkReceiver networkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The setup is posted rather than run inline, so restoring the queue from the DAO happens
        // off the main thread. The handler runs messages in order, so any intent that
        // onStartCommand posts later finds downloadManager already set.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadManager = VideoDownloadManager.getInstance();
                /** 初始化下载队列 */
                downloadManager.restoreFromDao();
                /** 添加全局下载回调*/
                downloadManager.addQueueListener(downloadCallback);
            }
        });
        downloadCount = DeviceUtil.getMaxDownloadCount(getBaseContext());

        networkReceiver = new NetworkReceiver();
        /**
         * 网络断开后，自动暂停下载
         */
        registerReceiver(networkReceiver, networkReceiver.filter);
    }

    public class NetworkReceiver extends BroadcastReceiver {
        private IntentFilter filter = new IntentFilter();
        private boolean initialized = true;

        public NetworkReceiver() {
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        /**
         * Returns early while a network is up or the queue is empty. Otherwise it pauses the
         * active tasks and replaces every notification with one pause notice. That notice uses tag
         * TAG and id 0, the same slot the download callback uses, so the next progress update
         * replaces it.
         */
        private void pauseOnDisconnect(boolean connected) {
            if (connected || downloadManager.getQueueSize() <= 0) {
                return;
            }
            String message = getString(R.string.net_not_connect_download_pause);
            LogUtil.logClass(VideoDownloadService.class, message);
            /**
             * 暂停现有任务
             */
            downloadManager.pauseActiveTasks();
            notificationManager.cancelAll();
            NotificationCompat.Builder builder = buildNotification(message, null);
            notificationManager.notify(TAG, 0, builder.build());
            //网络状态提示
            showToast(message);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            // Downloads pause only when no network is left up, so a download the user confirmed
            // over mobile data goes on without Wi-Fi. A null Wi-Fi NetworkInfo skips the check.
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                // Connectivity is read when the broadcast arrives and captured as a final value.
                // The worker therefore acts on the state at that moment, not on the state when its
                // turn comes.
                final boolean connected = NetworkUtils.isAnyNetworkConnected(context);
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pauseOnDisconnect(connected);
                    }
                });
            }
        }
    }


    /**
     * 下载监听器
     */
    DownloadCallback downloadCallback = new DownloadCallback() {

        // The enclosing callback is added to the manager's queue in onCreate and removed in
        // onDestroy. Every update it makes writes to tag TAG and id 0, so at most one download
        // notice shows at a time. On completion the progress notice is cleared and replaced by the
        // finished notice.
        @Override
        public void onAllFinished() {
            notificationManager.cancelAll();
            NotificationCompat.Builder builder = buildNotification("缓存完成", null);
            builder.setAutoCancel(true);
            notificationManager.notify(TAG, 0, builder.build());
        }

        @Override
        public void onRunningTasksUpdated(List<VideoDownloadInfo> runningTasks) {
        }

        @Override
        public void onActiveCountChanged(int fileCount, List<VideoDownloadInfo> needDownloadInfoList) {

            // A count of zero removes all notifications instead of posting an empty progress
            // notice.
            if (fileCount == 0) {
                cancelNotifications();
            } else {
                StringBuilder title = new StringBuilder();
                // Each title is followed by a comma. For example, two videos A and B give "A,B,",
                // which is used as both the ticker and the content text.
                for (VideoDownloadInfo downloadInfo : needDownloadInfoList) {
                    title.append(downloadInfo.getTitle() + ",");
                }
                String text = "正在缓存" + fileCount + "个视频";
                NotificationCompat.Builder builder = buildNotification(text, title.toString());
                // Because indeterminate is true, the bar only shows activity, so fileCount and the
                // list size do not draw a fill level.
                builder.setProgress(fileCount, needDownloadInfoList.size(), true);
                notificationManager.notify(TAG, 0, builder.build());
            }

        }
    };

    /**
     * 创建通知栏信息
     */
    private NotificationCompat.Builder buildNotification(String content, String tickerText) {
        // If an activity is on top, the tap intent is built from it through
        // VideoDownloadActivity.newIntent. Otherwise it is a plain intent from the service. Both
        // use request code 0 with FLAG_UPDATE_CURRENT, so each new notification updates the extras
        // of the same PendingIntent. The builder starts with an empty determinate bar, which only
        // onActiveCountChanged replaces.
        Activity topActivity = EverStarApplication.getInstance().getTopActivity(null);
        PendingIntent pi;
        if (topActivity != null) {
            Intent intent = VideoDownloadActivity.newIntent(topActivity, 3);
            pi = PendingIntent.getActivity(topActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent(this, VideoDownloadActivity.class);
            pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return new NotificationCompat.Builder(getBaseContext())
                .setTicker(tickerText)
                .setContentTitle(content)
                .setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示
                .setContentText(tickerText)
                .setOngoing(false)//true设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setContentIntent(pi)
                .setSmallIcon(R.drawable.ic_launcher).setProgress(100, 0, false);
    }

    /**
     * The null check lets this be called when notificationManager has not been set, without
     * failing.
     */
    protected void cancelNotifications() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Null intents are skipped. The others are handled one after another on the worker thread
        // in arrival order, and the return value is Service's default.
        if (intent != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleIntent(intent);
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * 处理全局的一些任务
     *
     * @return 弹出提示框时返回false
     */
    public static boolean startGlobalAction(final Context c, GlobalAction globalAction) {
        //启动服务后，再开启下载
        final Intent i = new Intent(c, VideoDownloadService.class);

        i.setType(VideoDownloadService.GLOBAL_ACTION_TYPE).putExtra(GlobalAction.class
                .getSimpleName(), globalAction);
        // PauseAll and CancelAll start the service at once and return true. Any other action goes
        // through checkNetworkAndRun, whose result is inverted: false means a dialog was shown.
        // The service then starts only if the user accepts mobile data, and never when there is no
        // network.
        if (globalAction == GlobalAction.PauseAll || globalAction == GlobalAction.CancelAll) {
            c.startService(i);
            return true;
        }
        return !checkNetworkAndRun(c, new Runnable() {
            @Override
            public void run() {
                c.startService(i);
            }
        });
    }

    /**
     * 处理单个视频的缓存任务
     *
     * @return 弹出提示框时返回false
     */
    public static boolean startTaskAction(final Context c, OriginalVideoBean originalVideoBean, TaskAction taskAction) {
        final Intent intent = new Intent(c, VideoDownloadService.class);
        intent.setType(TASK_ACTION_TYPE);
        intent.putExtra(TaskAction.class.getSimpleName(), taskAction);
        intent.putExtra(OriginalVideoBean.class.getSimpleName(), originalVideoBean);

        // Cancel and Pause skip the network check. Other actions carry the same serialized video
        // bean but wait on checkNetworkAndRun, exactly as in startGlobalAction.
        if (taskAction == TaskAction.Cancel || taskAction == TaskAction.Pause) {
            c.startService(intent);
            return true;
        }
        return !checkNetworkAndRun(c, new Runnable() {
            @Override
            public void run() {
                c.startService(intent);
            }
        });
    }

    /**
     * 检查网络后执行下载操作
     *
     * @return 弹出提示框时返回true
     */
    public static boolean checkNetworkAndRun(final Context c, final Runnable downloadableMethod) {
        // Off the main thread the action runs at once and false is returned, skipping every
        // network check, so no dialog is built off the main thread. On the main thread, with no
        // network, an error dialog is shown and the action is dropped. With mobile data only, the
        // action runs when OK is tapped. On Wi-Fi it runs now. For example, on mobile data the
        // method returns true and runs the action later, only on OK.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            if (downloadableMethod != null) {
                downloadableMethod.run();
            }
            return false;
        }
        if (!NetworkUtils.isAnyNetworkConnected(c)) {
            AlertDialog dialog = new AlertDialog
                    .Builder(c)
                    .setTitle(R.string.download_remind)
                    .setMessage(R.string.network_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            // getButton is called after show because the dialog's buttons exist only once it is
            // shown.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(c.getResources().getColor(R.color.textColorBlue));
            return true;
        }
        if (!NetworkUtils.isWifiConnected(c)) {
            AlertDialog dialog = new AlertDialog
                    .Builder(c)
                    .setTitle(R.string.download_remind)
                    .setMessage(R.string.remind_mobile_download_video)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (downloadableMethod != null) {
                                downloadableMethod.run();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancle, null)
                    .show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(c.getResources().getColor(R.color.textColorGray));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(c.getResources().getColor(R.color.textColorBlue));
            return true;
        }
        if (downloadableMethod != null) {
            downloadableMethod.run();
        }
        return false;
    }


    /**
     * 根据action 调度执行的方法
     */
    private void handleTaskIntent(Intent intent) {
        // A missing action is logged and the intent dropped. Pause and Cancel pass only the
        // video's id, while Resume, ErrorRetry and every other action pass the whole bean, and any
        // action not listed adds the video to the download hub.
        OriginalVideoBean action2DownloadVideo = (OriginalVideoBean) intent.getSerializableExtra
                (OriginalVideoBean
                        .class
                        .getSimpleName());

        TaskAction action = (TaskAction) intent.getSerializableExtra(TaskAction.class
                .getSimpleName());
        if (action == null) {
            LogUtil.logError(TAG, action2DownloadVideo + "action2DownloadVideo is null");
            return;
        }
        switch (action) {
            case Pause:
                downloadManager.pauseDownload(action2DownloadVideo.getPolyvId());
                break;
            case Resume:
                downloadManager.resumeDownload(action2DownloadVideo);
                break;
            case Cancel:
                downloadManager.cancelDownload(action2DownloadVideo.getPolyvId());
                break;
            case ErrorRetry:
                downloadManager.retryDownload(action2DownloadVideo);
                break;
            default:
                downloadManager.addToDownloadHub(action2DownloadVideo);
                break;
        }
    }

    /**
     * Only PauseAll and CancelAll have their own cases. Every other GlobalAction restores all
     * tasks.
     */
    private void handleGlobalIntent(Intent intent) {
        GlobalAction globalAction = (GlobalAction) intent.getSerializableExtra(GlobalAction
                .class
                .getSimpleName());
        switch (globalAction) {
            case PauseAll:
                downloadManager.pauseActiveTasks();
                break;
            case CancelAll:
                downloadManager.cancelAllTasks();
                break;
            default:
                downloadManager.restoreAllTasks();
        }
    }

    /**
     * Intents without a type are ignored, and so are types that match neither constant.
     */
    public void handleIntent(Intent intent) {
        String type = intent.getType();
        if (TextUtils.isEmpty(type))
            return;
        if (type.equals(GLOBAL_ACTION_TYPE)) {
            handleGlobalIntent(intent);
        } else if (type.equals(TASK_ACTION_TYPE)) {
            //下载队列任务
            handleTaskIntent(intent);
        }
    }


    /**
     * POSTING delivers the event on the thread that posted it, so this method only queues work and
     * stops the service. postAtFrontOfQueue places the stop or suspend call ahead of intents still
     * waiting on the worker.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAppEvent(EverStarApplication.AppEvent event) {
        LogUtil.logClass(VideoDownloadService.class, event.name());
        switch (event) {
            case AppExit: {
                workHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        downloadManager.stopAllDownloads();
                    }
                });
                stopSelf();
                cancelNotifications();
                break;
            }
            case Crash: {
                workHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        downloadManager.suspendAllDownloads();
                    }
                });
                stopSelf();
                cancelNotifications();
            }
        }
    }


    public static void stopService(Context c) {
        c.stopService(new Intent(c, VideoDownloadService.class));
    }


    public void showToast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(message, Toast.LENGTH_LONG);
            }
        });
    }


    @Override
    public void onDestroy() {
        LogUtil.logDebug(TAG, "onDestroy");
        // quit() discards messages still queued on the worker thread, so pending intents are
        // dropped at this point. Notices stay: the completion notice goes once it is tapped.
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacksAndMessages(null);
        handlerThread.quit();
        // Removing the callback means the manager no longer calls into this service's
        // notifications after destroy.
        downloadManager.removeQueueListener(downloadCallback);
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }


}
