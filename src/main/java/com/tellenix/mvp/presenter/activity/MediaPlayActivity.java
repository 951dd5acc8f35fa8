/*
 * Plays a video course described by a MediaPlayDoorBell extra. onCreate builds the presenter,
 * which is kept in the field model, and binds the view controller to it. initPlayer creates the
 * PlayCore with a source provider backed by local video files and the presenter, then registers
 * callbacks that write progress and finish state into the presenter's play info bean. That bean is
 * saved to the video database on pause and again in the background on destroy. EventBus messages
 * for a successful order or a login refresh the view on the UI thread.
 */
package com.tellenix.mvp.presenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.oblelio.mediaplayer.model.VideoInfo2;
import com.oblelio.mediaplayer.config.PlayerMode;
import com.oblelio.mediaplayer.listener.PlayerEventListener;
import com.oblelio.mediaplayer.api.MediaSourceProvider;
import com.oblelio.mediaplayer.play.CCVideoView;
import com.oblelio.mediaplayer.play.PlayCore;
import com.tellenix.bean.VideoDetail;
import com.tellenix.bean.VideoHomePageBean;
import com.tellenix.bean.VideoInfo;
import com.tellenix.bean.doorbell.MediaPlayDoorBell;
import com.tellenix.bean.doorbell.OrderDoorBell;
import com.tellenix.bean.eventbusmsg.OrderMessage;
import com.tellenix.callback.PlayerContract;
import com.tellenix.enumerate.OrderType;
import com.tellenix.global.EverStarApplication;
import com.tellenix.helper.clipboard.ClipboardHelper;
import com.tellenix.logic.LoginTask.LoginState;
import com.tellenix.api.ApiUrls;
import com.tellenix.mvp.model.MediaPlayPresenter;
import com.tellenix.mvp.presenter.base.BasePresenterActivity;
import com.tellenix.mvp.viewcontroler.aty.MediaPlayViewController;
import com.tellenix.ui.activity.Login2Activity;
import com.tellenix.ui.widget.DialogHelper;
import com.tellenix.util.DataRequester;
import com.tellenix.util.StatisticsUtil;
import com.tellenix.util.StringUtils;
import com.tellenix.util.ThreadHelper;
import com.tellenix.util.ToastUtil;
import com.tellenix.video.cache.VideoFiles;
import com.tellenix.video.cache.VideoInfoCache;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoPlayInfoBean;
import com.sytatia.escode.R;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * [视频播放Activity]
 */
public class MediaPlayActivity extends BasePresenterActivity<MediaPlayPresenter, MediaPlayViewController> implements View.OnClickListener,PlayerContract {
    public static final String TAG = "MediaPlayActivity";
    /**
     * The presenter, named model here; initPlayer, playVideo, the click handler and the save calls
     * all read it.
     */
    private MediaPlayPresenter model;
    private MediaPlayViewController viewController;
    /**
     * Stays null until initPlayer runs; until then playVideo opens nothing and returns false.
     */
    private PlayCore player;

    /**
     * CCVideoView.init() runs before the activity starts. The door bell is stored under its
     * class's simple name as the extra key.
     */
    public static void start(Activity activity, MediaPlayDoorBell doorBell) {
        CCVideoView.init();
        Intent intent = new Intent(activity, MediaPlayActivity.class);
        intent.putExtra(MediaPlayDoorBell.class.getSimpleName(), doorBell);
        activity.startActivity(intent);
    }


    @Override
    public View getPlayerView() {
        return viewController.getPlayerView();
    }

    public void initPlayer(CCVideoView videoView) {
        player = videoView.createPlayer(context,PlayerMode.Both, new MediaSourceProvider() {
            @Override
            public String getLocalPath(VideoInfo2 videoInfo2) {
                // The playable path for a video comes from VideoFiles, using the application
                // context.
                return VideoFiles.getPlayablePath(videoInfo2, getApplicationContext());
            }

            @Override
            public List<? extends VideoInfo2> getChildren(VideoInfo2 videoInfo2) {
                // Child videos of an entry come from the presenter.
                return model.getChildVideos(videoInfo2);
            }

            @Override
            public void select(VideoInfo2 videoInfo2) {
                // When the player selects a video, the presenter's current video is updated first,
                // and then the view is told the new id.
                model.setCurrentVideo(videoInfo2);
                //更新界面
                viewController.onVideoChanged(videoInfo2.getVideoId());
            }
        });
        player.addCallback(new PlayerEventListener() {
            @Override
            public void onProgressChanged(VideoInfo2 videoInfo2, int progress, int duration) {

            }

            @Override
            public void onPlayStateChanged(boolean playing) {
                viewController.onPlayStateChanged(playing);
            }

            @Override
            public void onSaveProgress(VideoInfo2 videoInfo2) {
                // The player's current duration, position, finish flags, local-play flag, title
                // and update time are copied into the presenter's bean; nothing is written when
                // the bean is null.
                VideoPlayInfoBean videoPlayInfoBean = model.getPlayInfoBean();
                if (videoPlayInfoBean!=null)
                videoPlayInfoBean.setDuration(videoInfo2.getDuration()).setPosition
                        (videoInfo2.getCurrentPosition()).setHasFinishWatch(videoInfo2.isHasFinish()).setHasLocalPlay(videoInfo2.isLocalPlay()).setUpdataTime(System.currentTimeMillis()).setTitle(videoInfo2.getTitle()).setHasFinishAudition(videoInfo2.isHasAuditionFinish());
            }

            @Override
            public void onVideoFinished(VideoInfo2 videoInfo2) {
                VideoPlayInfoBean videoPlayInfoBean = model.getPlayInfoBean();
                // Adds one to the watch count and marks the video finished, when a play info bean
                // exists.
                if (videoPlayInfoBean != null) {
                    videoPlayInfoBean.addWatchEdTiemes().setUpdataTime(System.currentTimeMillis());
                    videoPlayInfoBean.setHasFinishWatch(true);
                }
            }

            @Override
            public void onVideoStarted(VideoInfo2 videoInfo2) {
                viewController.onVideoStarted(videoInfo2);
            }
        });
        // The first video plays only after both the source provider and the callbacks are in
        // place, so start and progress events reach them; autoplay follows the door bell.
        playVideo(model.getVideoInfo(),model.getDoorBell().isAutoPlay());
    }
    /**
     * Runs on an EventBus background thread. Only a successful order whose product id equals this
     * door bell's price id triggers a network-first reload of the prices URL, and then a view
     * refresh on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onOrderMessage(OrderMessage orderMessage) {
        if (orderMessage != null&&orderMessage.getProduceId().equals(model.getDoorBell().getPriceId())&&orderMessage.getStatus()== OrderMessage.Status.Success) {
            String cachePricesUrl = ApiUrls.getPricesUrl(model.getDoorBell().getPriceId(), EverStarApplication.userInfo.getPhoneNum());
            DataRequester.getInstance().request(DataRequester.CachePolicy.NetFirst,cachePricesUrl);
            //更新界面
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediaPlayActivity.this.viewController.refresh();
                }
            });
        }
    }
    /**
     * On login, this waits one second on the EventBus background thread, not the UI thread, and
     * then posts a view refresh; other login states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoginEvent(LoginState loginState) {
        if (loginState == LoginState.Login) {
            SystemClock.sleep(1000);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediaPlayActivity.this.viewController.refresh();
                }
            });
        }
    }

    /**
     * Returns true only when the video was opened. It returns false when the player view or the
     * player is missing, or when the requested id equals the current video's id (a toast is
     * shown). The play is recorded only after openVideo succeeds.
     */
    @Override
    public boolean playVideo(VideoInfo videoInfo,boolean autoPlay) {
        boolean isOpened = false;
        if (viewController.getPlayerView()==null||player==null){
        }else  {
            VideoInfo2 currentVideo = player.getCurrentVideo();
            if (currentVideo != null&&TextUtils.equals(videoInfo.getVideoId(),currentVideo.getVideoId())) {
                ToastUtil.show("当前视频正在播放",Toast.LENGTH_SHORT);
            } else {
                isOpened = player.openVideo(videoInfo,autoPlay);
                if (isOpened)
                    model.recordPlay(videoInfo);
            }

        }
        return isOpened;
    }

    @Override
    protected boolean isToolbarEnabled() {
        // Turns off the base activity's toolbar for this screen.
        return false;
    }

    public MediaPlayPresenter getModel() {
        return model;
    }


    public Object getPlayInfo() {
        return model.getPlayInfo();
    }

    @Override
    public void onBackPressed() {
        // The null checks make a missing view controller or player view count as not full screen.
        // In full screen, super is not called, so back does not close the activity.
        boolean isFullScreen = viewController == null ? false : viewController.getPlayerView() == null ? false : viewController.getPlayerView().isFullScreen();
        if (!isFullScreen)
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // Shares the course's share URL and title through DialogHelper, with the launcher
                // icon.
                VideoDetail.CourseBean courseBean = model.getVideoDetail().getCourse();
                DialogHelper.show(this, courseBean.getSurl(), courseBean.getStitle(), R.drawable.ic_launcher, 4, null);

                break;
            case R.id.ll_qq_consult:
                String qq = EverStarApplication.userInfo.getCs();
                // Falls back to a string resource when the user info has no QQ contact.
                if (StringUtils.isEmpty(qq)) {
                    qq = getString(R.string.about_tip_mailbox);
                }
                final String contact = qq;
                DialogHelper.show(this, R.drawable.ssdk_oks_classic_qq, "QQ咨询", StringUtils
                                .getColorSpannable("与QQ：" + qq + "咨询", getResources().getColor(com.oblelio.ccvideo.R.color
                                        .colorPrimary)),
                        "咨询", "放弃", new Runnable() {
                            @Override
                            public void run() {
                                // After the user confirms, the contact is copied to the clipboard,
                                // and the consult statistics event is sent off the UI thread.
                                ClipboardHelper.copy(context, contact);
                                ThreadHelper.runInBackground(TAG, new Runnable() {

                                    @Override
                                    public void run() {
                                        StatisticsUtil.onEvent("LessonCounselling", new HashMap<String, String>());
                                    }
                                });

                            }
                        });

                break;
            case R.id.ll_tel_consult:
                DialogHelper.show(this, getString(R.string.bugHotLine), EverStarApplication
                        .userInfo.getPhone());
                break;
            case R.id.ll_buy_btn:
                // A user who is not logged in is sent to the login screen, and the purchase flow
                // stops here.
                if (!EverStarApplication.userInfo.hasLogin()) {
                    Login2Activity.start(MediaPlayActivity.this);
                    return;
                }
                VideoHomePageBean.PricesBean pricesBean = model.getVideoDetail().getDetail();
                // Nothing happens when the detail has no prices bean. Practice is offered if
                // either of the two detail flags is set.
                if (pricesBean != null) {
                    boolean hasPractice = model.getVideoDetail().getDetail().isshu() || model
                            .getVideoDetail().getDetail().isxiti();
                    //构建跳转的bean
                    OrderDoorBell doorBell = new OrderDoorBell(OrderType.VideoCourse, model
                            .getDoorBell().getPriceId(), pricesBean.getName(), pricesBean.getPrice
                            (), true, hasPractice);
                    // The order door bell is marked as coming from a video before OrderActivity
                    // starts, and the purchase statistics event then runs in the background.
                    doorBell.setFromVideo(true);
                    OrderActivity.start(context, doorBell);
                    ThreadHelper.runInBackground(TAG, new Runnable() {

                        @Override
                        public void run() {
                            StatisticsUtil.onEvent("LessonPurchase", new HashMap<String, String>());
                        }
                    });
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and initialised before the view controller is built and bound
        // to it.
        model = new MediaPlayPresenter(this);
        model.init(savedInstanceState);
        viewController = new MediaPlayViewController(this, R.layout.activity_mediaplay);
        viewController.bind(model);
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus before the player view is destroyed, so no refresh message
        // arrives for a destroyed view.
        EventBus.getDefault().unregister(this);
        viewController.getPlayerView().onDestroy();
        // The final save of the play info bean runs on a background thread with both flags true,
        // while onPause saves on the calling thread with both false.
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                VideoDBManager.getInstance().saveVideoPlayInfo(model.getPlayInfoBean(), true,
                        true);
            }
        });
        // Releases the shared video info cache after the background save has been scheduled.
        VideoInfoCache.getInstance(this).release();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the player view first, so the saved bean holds the progress it last reported.
        viewController.getPlayerView().onPause();
        VideoDBManager.getInstance().saveVideoPlayInfo(model.getPlayInfoBean(), false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player view; the play info is not reloaded here.
        viewController.getPlayerView().onResume();
    }
}
