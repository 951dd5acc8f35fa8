/*
 * Plays one video from a list in full screen and keeps a play record for the current video in sync
 * with the video database. handleIntent reads the video and list from the intent, then setupVideo
 * runs an Rx chain; when it completes on the main thread, a CCVideoView is built inside a
 * RelativeLayout and initPlayer is called. initPlayer creates a full-screen PlayCore whose source
 * provider, on each selection, swaps playInfo through switchPlayInfo, which saves the previous
 * record and loads or creates the next one. Player callbacks copy progress into playInfo, and
 * onPause and onDestroy save it again. videoView stays null until the chain completes, so every
 * lifecycle method checks it first.
 */
package com.tellenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.oblelio.mediaplayer.model.VideoInfo2;
import com.oblelio.mediaplayer.config.PlayerMode;
import com.oblelio.mediaplayer.state.VideoPlayRole;
import com.oblelio.mediaplayer.listener.PlayerEventListener;
import com.oblelio.mediaplayer.api.MediaSourceProvider;
import com.oblelio.mediaplayer.listener.ViewListener;
import com.oblelio.mediaplayer.play.CCVideoView;
import com.oblelio.mediaplayer.play.PlayCore;
import com.tellenix.bean.VideoInfo;
import com.tellenix.ui.activity.base.BaseActivity;
import com.tellenix.util.LogUtil;
import com.tellenix.util.ThreadHelper;
import com.tellenix.util.ToastUtil;
import com.tellenix.util.rx.SimpleSubscriber;
import com.tellenix.video.cache.VideoFiles;
import com.tellenix.video.cache.VideoInfoCache;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoPlayInfoBean;

import java.util.ArrayList;
import java.util.List;

public class FullScreenVideoActivity extends BaseActivity {
    /**
     * Tag passed to LogUtil when the setup chain reports an error.
     */
    public static final String TAG = "FullScreenVideoActivity";
    private VideoInfo videoInfo;

    private ArrayList<VideoInfo> videoList;

    /**
     * Record for the video now selected; null until the provider's select runs, then replaced on
     * every selection and read by the player callbacks and the pause and destroy saves.
     */
    private VideoPlayInfoBean playInfo = null;
    /**
     * Created only in the setup chain's onCompleted, so it is null before that.
     */
    private CCVideoView videoView;
    private PlayCore player;

    /**
     * The extra keys DATA1 (video to open) and DATA2 (whole list) must match the keys read in
     * readIntentData.
     */
    public static void start(Activity activity, VideoInfo videoInfo, ArrayList<VideoInfo> videoList) {
        // 进入全屏前要停止所有的视频
        CCVideoView.stopAll();
        Intent intent = new Intent(activity, FullScreenVideoActivity.class);
        intent.putExtra("DATA1", videoInfo);
        intent.putExtra("DATA2", videoList);

        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Reading comes first because initPlayer, reached through setupVideo, opens videoInfo and
        // hands out videoList.
        readIntentData(intent);
        setupVideo();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    private void readIntentData(Intent intent) {
        // With a null intent both fields keep their previous values, which start null.
        if (intent != null) {
            videoInfo = (VideoInfo) intent.getSerializableExtra("DATA1");
            videoList = (ArrayList<VideoInfo>) intent.getSerializableExtra("DATA2");
        }
    }

    private void setupVideo() {
        // The observable emits a single true on an io thread and completes; observeOn moves
        // onNext, onError and onCompleted to the main thread, where views may be created.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber() {
                    public void handleResult(Boolean tag) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the full stack trace is shown as a toast, logged, and the
                        // screen closes.
                        ToastUtil.show(Log.getStackTraceString(e), true);
                        LogUtil.error(TAG, e);
                        FullScreenVideoActivity.this.finish();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((Boolean) o);
                    }

                    @Override
                    public void onCompleted() {
                        // 初始化CCVideoView
                        videoView = new CCVideoView(FullScreenVideoActivity.this.context);

                        RelativeLayout container = new RelativeLayout(FullScreenVideoActivity.this.context);
                        RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        container.addView(videoView, videoViewLayoutParams);

                        // The container must be attached before initPlayer, which creates the
                        // player from videoView.
                        setContentView(container);

                        initPlayer();

                    }
                });
        // Registering with the base class's composite subscription ties this chain to the
        // subscriptions it manages.
        getCompositeSubscription().add(subscription);


    }

    private void initPlayer() {
        player = videoView.createPlayer(context, PlayerMode.FullScreenOnly, new MediaSourceProvider() {
            @Override
            public String getLocalPath(VideoInfo2 videoInfo2) {
                return VideoFiles.getPlayablePath(videoInfo2, getApplicationContext());
            }

            @Override
            public List<? extends VideoInfo2> getChildren(VideoInfo2 videoInfo2) {
                // Returns the same list from the intent for whichever video is asked about.
                return videoList;
            }

            @Override
            public void select(VideoInfo2 currentPlay) {
                // updatePlayInfo runs first, so the previous video's record is saved and any
                // stored position for this one is copied onto currentPlay before the cover loads
                // and the role is set.
                updatePlayInfo(currentPlay);
                VideoFiles.loadCover(videoView.getCoverImageView(), currentPlay.getVideoId());
                currentPlay.setVideoPlayRole(VideoPlayRole.PlayAndDownload);
            }
        });
        videoView.setViewListener(new ViewListener() {
            @Override
            public boolean isLocked() {
                return false;
            }
        });
        player.addCallback(new PlayerEventListener() {
            @Override
            public void onProgressChanged(VideoInfo2 video, int position, int duration) {

            }

            @Override
            public void onPlayStateChanged(boolean playWhenReady) {

            }

            @Override
            public void onSaveProgress(VideoInfo2 video) {
                // Only updates the in-memory record; it reaches the database through
                // switchPlayInfo, onPause or onDestroy.
                if (playInfo != null) {
                    playInfo
                            .setDuration(video.getDuration())
                            .setPosition(video.getCurrentPosition())
                            .setHasFinishWatch(video.isHasFinish())
                            .setHasLocalPlay(video.isLocalPlay())
                            .setTitle(video.getTitle())
                            .setUpdataTime(System.currentTimeMillis())
                            .setHasFinishAudition(video.isHasAuditionFinish());
                }
            }

            @Override
            public void onVideoStarted(VideoInfo2 video) {

            }

            @Override
            public void onVideoFinished(VideoInfo2 video) {
                if (playInfo != null) {
                    // A finished video gets its watched count raised, its update time stamped and
                    // its finished flag set.
                    playInfo.addWatchEdTiemes()
                            .setUpdataTime(System.currentTimeMillis())
                            .setHasFinishWatch(true);
                }
            }
        });

        // The starting video is opened first, then the full list is handed to the player.
        player.openVideo(videoInfo, true);
        player.setVideoList(videoList, true);
    }

    public void updatePlayInfo(VideoInfo2 videoInfo2) {
        // The video's course id is passed as the price id, which is used only when no stored
        // record exists.
        playInfo = switchPlayInfo(playInfo, videoInfo2, videoInfo2.getCourseId());
    }

    /**
     * updatePlayInfo's work for any page: saves playInfo and returns the record of videoInfo2; a
     * fresh record takes priceId.
     */
    public static VideoPlayInfoBean switchPlayInfo(VideoPlayInfoBean playInfo, VideoInfo2 videoInfo2, String priceId) {
        // Saving before the lookup writes the outgoing record first; for a switch from video A to
        // B, A is written and then B's record is read by chapter id and video id.
        VideoDBManager.getInstance().saveVideoPlayInfo(playInfo, true, false);
        VideoPlayInfoBean result = VideoDBManager.getInstance().getVideoPlayInfo(videoInfo2.getChapterId(), videoInfo2.getVideoId());
        // A stored record restores position, duration and the two finished flags onto the video,
        // so playback can resume from where it stopped.
        if (result != null) {
            videoInfo2.setCurrentPosition(result.getPosition())
                    .setDuration(result.getDuration())
                    .setHasAuditionFinish(result.isHasFinishAudition())
                    .setHasFinish(result.isHasFinishWatch());
        } else {
            // No stored record: a new one starts from the video's chapter id, video id and title,
            // plus the given price id and the video's unit id.
            result = new VideoPlayInfoBean(videoInfo2.getChapterId(), videoInfo2.getVideoId(), videoInfo2.getTitle());
            result.setPriceId(priceId)
                    .setUnitId(videoInfo2.getUnitId());
        }
        return result;


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
        }
        // The pause save passes false, false, unlike the true, true used on destroy and the true,
        // false used when switching videos.
        VideoDBManager.getInstance().saveVideoPlayInfo(playInfo, false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.onDestroy();
        }
        // The final save runs on a background thread and reads playInfo when it runs, not when it
        // is queued.
        ThreadHelper.runInBackground(
                new Runnable() {
                    @Override
                    public void run() {
                        VideoDBManager.getInstance().saveVideoPlayInfo(playInfo, true, true);
                    }
                }

        );
        VideoInfoCache.getInstance(this).release();
    }
}
