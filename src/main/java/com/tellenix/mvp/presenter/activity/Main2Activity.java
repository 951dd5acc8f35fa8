/*
 * Main screen activity: onCreate builds the Main2Presenter and Main2Viewcontroler, binds them, and
 * then starts a fixed series of background and foreground jobs. These jobs re-check the stored
 * login, keep the community SDK account in step with the app's user info, prepare push, video
 * download and cache modules, and may show a QQ group prompt. EventBus handlers react to video
 * play info and login state messages. A double back press within two seconds closes the activity
 * and exits the app.
 */
package com.tellenix.mvp.presenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bokecc.sdk.mobile.util.HttpUtil;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.utils.CommonUtils;
import com.umeng.common.ui.util.BroadcastUtils;
import com.tellenix.baidupush.BaiduPushHelper;
import com.tellenix.bean.eventbusmsg.VideoPlayInfoMessage;
import com.tellenix.callback.user.UserStateListener;
import com.oblelio.mediaplayer.util.NetworkUtils;
import com.tellenix.enumerate.TopicRoleType;
import com.tellenix.global.EverStarApplication;
import com.tellenix.global.UserInfo;
import com.tellenix.logic.LoginTask;
import com.tellenix.logic.LoginTask.LoginRequest;
import com.tellenix.logic.LoginTask.LoginState;
import com.tellenix.logic.LoginTask.LoginTaskListener;
import com.tellenix.logic.StartupHelper;
import com.tellenix.logic.StartupNotice;
import com.tellenix.mvp.model.Main2Presenter;
import com.tellenix.mvp.presenter.base.BasePresenterActivity;
import com.tellenix.mvp.viewcontroler.aty.Main2Viewcontroler;
import com.tellenix.service.EverStarService;
import com.tellenix.stats.AppEventTracker;
import com.tellenix.stats.SessionTracker;
import com.tellenix.ui.activity.Login2Activity;
import com.tellenix.ui.dialog.QQJoinDialog;
import com.tellenix.ui.fragment.TopicLib2Fragment;
import com.tellenix.ui.widget.DialogHelper;
import com.tellenix.util.AppUtil;
import com.tellenix.util.DateHelper;
import com.tellenix.util.LogUtil;
import com.tellenix.util.PreferenceHelper;
import com.tellenix.util.StringUtils;
import com.tellenix.util.ThreadHelper;
import com.tellenix.util.ToastUtil;
import com.tellenix.util.constant.PrefKeys;
import com.tellenix.util.tools.KeyboardUtils;
import com.tellenix.video.cache.VideoCacheManager;
import com.tellenix.video.cache.VideoFileUtil;
import com.tellenix.video.database.VideoDBManager;
import com.sytatia.escode.R;
import com.sytatia.everstar.ActivityLifecycleHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen. onCreate registers this activity with EventBus, the lifecycle helper, the user
 * info and the session and event trackers, and onDestroy undoes each of these. Only the
 * presenter and view controller built here are used, not the generic base-class ones.
 */
public class Main2Activity extends BasePresenterActivity<Main2Presenter, Main2Viewcontroler> {
    public static final String TAG = "Main2Activity";


    /**
     * Both are created in onCreate, so selectTab, onActivityResult and dispatchKeyEvent must not
     * run before onCreate has finished.
     */
    private Main2Presenter presenter;
    private Main2Viewcontroler viewController;
    /**
     * Created and attached in onCreate; the lifecycle methods null-check it so they do nothing
     * when onCreate never assigned it.
     */
    private ActivityLifecycleHelper lifecycleHelper;
    /**
     * Holds the exact instance added in listenLoginState so onDestroy can remove that same
     * listener from the shared user info.
     */
    private UserStateListener userStateListener;


    /**
     * Time of the last back press that showed the exit prompt; 0 means none yet, so the first
     * press always counts as a first press.
     */
    long lastBackPressTime = 0;


    /**
     * 显示QQ群号的提示
     */
    private void showQqJoinDialog() {
        if (shouldShowPromptToday()) {
            String qq = UserInfo.getInstance().getQq();
            String key = UserInfo.getInstance().getKey();
            // The dialog needs both a QQ number and a user key; if either is null or empty,
            // nothing is shown even when the daily conditions pass.
            if (qq != null && !qq.isEmpty() && key != null && !key.isEmpty()) {
                QQJoinDialog.newInstance(qq).show(getSupportFragmentManager(),
                        QQJoinDialog.class.getName());
            }
        }
    }

    /**
     * The context is cast to Activity for the transition animation, so callers must pass an
     * Activity or the cast throws after the activity has been started.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, Main2Activity.class));
        ((Activity) context).overridePendingTransition(R.anim.right_2_left_in, R.anim.right_2_left_out);
    }

    /**
     * Returns true only when all four checks pass: at least 4 recorded launches, a stored
     * last-launch date that is not today, that date within 5 days, and a share count below 2.
     */
    private boolean shouldShowPromptToday() {
        int appLaunchCount = PreferenceHelper.get("AppLaunchCount", 0);
        //APP启动次数不足4次  不提示
        if (appLaunchCount < 4)
            return false;
        // A fixed default string is used when no last-launch date has been stored yet.
        String lastLaunchDate = PreferenceHelper.get("LastLauncherData", "2016-10-1");
        LogUtil.info(TAG, lastLaunchDate);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //判断日期是否为同一天
        boolean notSameDay = !lastLaunchDate.equals(simpleDateFormat.format(new Date(System.currentTimeMillis())));
        boolean dateWithin5Day = DateHelper.isWithinDays(lastLaunchDate, 5);
        //分享次数不足2次
        boolean shareCountInspLess2 = TopicRoleType.getShareCountInsp(getApplicationContext(), 99) < 2;
        // Example: 6 launches, a last date 2 days ago and 1 share give true && true && true, so
        // the prompt shows; 3 launches return false at the first check.
        return notSameDay && dateWithin5Day && shareCountInspLess2;
    }


    private void showStartupNotice() {
       new StartupNotice(this).show();
    }

    private void initAppSettings() {
        StartupHelper.init(this, true);
    }

    /**
     * The network check and module setup run on a background thread, while the video cache start
     * and the HTTP log level are applied at once on the calling thread, without waiting for that
     * job.
     */
    private void checkDataAndInit() {
        // The dialog is built in a Runnable so the background job can post it to the UI thread,
        // because dialogs must be created on the main thread.
        final Runnable dataErrorRunable = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle("数据错误")
                        .setMessage("请更新数据文件!")
                        .setPositiveButton(R.string.verify,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog cannot be cancelled, so this button is the
                                        // only way to close it, and pressing it always leads to
                                        // the startup notice.
                                        showStartupNotice();
                                    }
                                }).setCancelable(false).show().getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.textColorBlue));
            }
        };
        ThreadHelper.runInBackground(new Runnable() {

            @Override
            public void run() {
                // The data update flag is cleared first, so it is reset even when the later steps
                // fail or the device is offline.
                PreferenceHelper.put(PrefKeys.DATA_UPDATE_FLAG, false);
                BaiduPushHelper.register(context);
                // 视频下载模块
                VideoFileUtil.init(AppUtil.getContext());
                VideoDBManager.getInstance(getApplicationContext()).pauseUnfinishedDownloads();
                // With no connected network, the error dialog is posted to the UI thread, then
                // onDataInvalid and the component save run on this background thread.
                if (!NetworkUtils.isAnyNetworkConnected(getApplicationContext())) {
                    Main2Activity.this.runOnUiThread(dataErrorRunable);
                    onDataInvalid();
                    CommonUtils.saveComponentImpl(Main2Activity.this);
                }
            }
        });
        VideoCacheManager.getInstance(context.getApplicationContext()).start();
        //HTTP模块
        HttpUtil.LOG_LEVEL = HttpUtil.HttpLogLevel.DETAIL;
    }


    /**
     * 监听用户的登录状态，如果用户退出了，则退出友盟账号
     */
    private void listenLoginState() {
        // The listener is stored in a field as it is added, so that onDestroy can later remove the
        // same object.
        EverStarApplication.userInfo.addListener(userStateListener = new UserStateListener(){

            @Override
            public void onLogout() {
                super.onLogout();
                //退出友盟账号
                EverStarApplication.communitySdk.logout(getApplicationContext(), new LoginListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(int stCode, CommUser user) {
                        LogUtil.info(Main2Activity.class.getName(),"Umeng登出Log");
                        // The logout broadcast goes out only from onComplete, after the community
                        // SDK reports it has finished, whatever status code it returns.
                        BroadcastUtils.sendUserLogoutBroadcast(Main2Activity.this.getApplication());
                    }
                });
            }

            @Override
            public void onLogin(UserInfo userInfo) {
                super.onLogin(userInfo);
            }

            @Override
            public void onUserInfoChanged(UserInfo userInfo) {
                super.onUserInfoChanged(userInfo);
                // The phone number is used as the community account id, and the nickname is used
                // as the display name.
                final String phone = userInfo.getPhoneNum();
                String nickName = userInfo.getNickName();
                // The community login is attempted only when a nickname exists, so changes to a
                // user without a nickname do not touch the community account.
                if (!TextUtils.isEmpty(nickName)) {
                    final  CommUser meUser = new CommUser(phone);
                    meUser.name = nickName;
                    EverStarApplication.communitySdk.loginToUmengServerBySelfAccount(getApplicationContext(), meUser, new LoginListener() {
                        @Override
                        public void onStart() {

                        }

                        /**
                         * 更新头像
                         * @param stCode
                         * @param commUser
                         */
                        @Override
                        public void onComplete(int stCode, CommUser commUser) {
                            String imgUrl = com.tellenix.global.UserInfo.getInstance().getImg();
                               // If the community user has no icon, the app's own image is pushed,
                               // unless it is empty or "default". If the community user already
                               // has an icon, the app image is pushed only when it is non-empty
                               // and different.
                               if (!StringUtils.isNotEmpty(commUser.iconUrl)) {
                                if (!StringUtils.isEmpty(imgUrl) && !imgUrl.equals("default")) {
                                    //用户设置过自定义头像，则共享头像到社区
                                    EverStarApplication.communitySdk.updateUserProtrait(imgUrl, null);
                                } else {
                                    //从用户随机头像中获取一个
                                    int num = new Random().nextInt(3)+1;
                                    // nextInt(3)+1 yields 1, 2 or 3, which selects one of three
                                    // default avatar images.
                                    String avatarUrl = "http://www.avatars.example/user/default"+num+".png";
                                    avatarUrl = avatarUrl.trim();
                                    EverStarApplication.communitySdk.updateUserProtrait(avatarUrl, null);
                                }
                            } else if (!StringUtils.isEmpty(imgUrl) && !commUser.iconUrl.equals(imgUrl)) {

                                   EverStarApplication.communitySdk.updateUserProtrait(imgUrl, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 重新登录
     */
    private void checkLoginOnOtherDevice() {
        // Skips the check when no user is logged in or the network is unavailable, since the login
        // request needs both stored credentials and a connection.
        final UserInfo userInfo = EverStarApplication.userInfo;
        if (!userInfo.hasLogin() || !NetworkUtils.isNetworkAvailable(context))
            return;
        //用户名和密码作为默认登录参数
        LoginRequest loginParams = new LoginRequest(userInfo.getPhoneNum(), userInfo.getPassword(),
                userInfo.getTmDevice());

        // Logs in again with the stored phone, password and device id. The listener shows a
        // relogin dialog only for the two failure callbacks overridden here.
        new LoginTask(context.getApplicationContext(), loginParams, new LoginTaskListener() {
            @Override
            public void onAuditionInvalid() {
                super.onAuditionInvalid();
                // Both dialogs have touch-outside cancel turned off, and choosing relogin opens
                // Login2Activity; the ignore choice passes no action.
                DialogHelper.show(context, getString(R.string.auditionInvalied),
                        getString(R.string.auditionAccountLoginTimeout), getString(R.string.relogin), getString(R.string.ignore), new Runnable() {
                    @Override
                    public void run() {

                        KeyboardUtils.startActivity(context, Login2Activity.class);
                    }
                }).setCanceledOnTouchOutside(false);
            }

            @Override
            public void onLoginOnOtherDevice() {
                super.onLoginOnOtherDevice();
                DialogHelper.show(context,
                        context.getString(R.string.loginWarn),
                        context.getString(R.string.yourAccountHasLoginOnOthersDevice),
                        context.getString(R.string.relogin),
                        context.getString(R.string.ignore),
                        new Runnable() {

                            @Override
                            public void run() {
                                KeyboardUtils.startActivity(context, Login2Activity.class);
                            }
                        }).setCanceledOnTouchOutside(false);
            }
        }).execute();
    }


    /**
     * Delegates to the presenter; this needs onCreate to have assigned presenter first.
     */
    public void selectTab(int index) {
        presenter.selectTab(index);
    }

    /**
     * Runs on the main thread and only starts the service action that uploads play info; the
     * message contents are not read here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayInfo(VideoPlayInfoMessage videoPlayInfoMessage) {
        EverStarService.start(this, EverStarService.ServiceAction.UploadVideoPlayInfo);
    }

    /**
     * Runs on an EventBus background thread. On logout it clears the stored image and the topic
     * role history; any other state reloads that history from the server.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoginStateChanged(LoginState loginState) {

        if (loginState == LoginState.Logout) {
            EverStarApplication.userInfo.setImg("");
            //删除历史保存的信息
            TopicRoleType.clearTopicRoleHistory(this);

        } else {
            TopicRoleType.getTopicRoleHistoryFromRomete(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: a press at 10000 ms shows the prompt and records 10000 if showExitPrompt
            // returns true. A second press at 11500 ms is 1500 ms later, at most 2000, so the
            // activity finishes and the app exits. If showExitPrompt returns false, no time is
            // recorded and the next press prompts again.
            if (currentTimeMillis - lastBackPressTime > 2 * 1000) {
                if (viewController.showExitPrompt()) {
                    lastBackPressTime = System.currentTimeMillis();
                }
            } else {
                finish();
                EverStarApplication.getInstance().exit();
            }
            // Back key-down events are always consumed here, so neither super nor onBackPressed
            // sees them.
            result = true;
        } else {
            // A HOME key event that reaches this method shows a toast and is still passed on to
            // super.
            if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                ToastUtil.show("Home", Toast.LENGTH_SHORT);
            }
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Entry 0 of the presenter's fragments must be a Pair whose second is a TopicLib2Fragment,
        // otherwise the cast throws. Results are forwarded only to that fragment.
        TopicLib2Fragment fragment = (TopicLib2Fragment) presenter.getFragments().get(0).second;
        fragment.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册Activity
        EverStarApplication.getInstance().registerActivity(this);
        //友盟SDK
        EverStarApplication.communitySdk = CommunityFactory.getCommSDK(context);
        EverStarApplication.communitySdk.initSDK(getApplicationContext());
        viewController = new Main2Viewcontroler(this,R.layout.activity_main2);
        // The presenter is created and initialised before bind, so the view controller binds to a
        // ready presenter.
        presenter = new Main2Presenter(this);
        presenter.init(savedInstanceState);
        viewController.bind(presenter);
        //生命周期事件
        lifecycleHelper = new ActivityLifecycleHelper();
        // Attached before the first onResume, so the forwarded lifecycle calls find it set.
        lifecycleHelper.attach(this);
        //EventBus的注册
        EventBus.getDefault().register(this);
        SessionTracker.start(this);
        AppEventTracker.start(this);
        // The login check runs before listenLoginState registers its listener, and the QQ prompt
        // comes last, after the app settings have been initialised.
        checkLoginOnOtherDevice();
        listenLoginState();
        checkDataAndInit();
        initAppSettings();
        showQqJoinDialog();
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);


    }


    @Override
    protected void onDestroy() {
        // Each registration made in onCreate is undone here; removing the listener stops the
        // shared user info from holding a reference to this activity.
        super.onDestroy();
        if (lifecycleHelper != null) {
            lifecycleHelper.detach(this);
        }
        EventBus.getDefault().unregister(this);
        EverStarApplication.userInfo.removeListener(userStateListener);
        SessionTracker.stop(context);
        AppEventTracker.stop(context);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Forwards pause to the lifecycle helper only once onCreate has created it.
        if (lifecycleHelper != null) {
            lifecycleHelper.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same guard as onPause; the debug log records the resume time in milliseconds.
        if (lifecycleHelper != null) {
            lifecycleHelper.onResume(this);
        }
        LogUtil.debug(getClass(), "onResume__:" + System.currentTimeMillis());
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleHelper != null) {
            // Forwards stop to the lifecycle helper under the same null guard.
            lifecycleHelper.onStop(this);
        }
    }

}
