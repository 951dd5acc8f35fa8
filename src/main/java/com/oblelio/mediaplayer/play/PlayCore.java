/*
 * Connects the video view, a VideoPlayer and a PlayRecorder through one PlayState. Player
 * callbacks update that state, log progress, completion and errors to the recorder, and post every
 * view update to the main thread. View events such as taps, seeks, surface changes and list
 * selection become player commands, and most are ignored until PlayState reports the player
 * prepared. Opening a video runs as an OpenVideoTask on a background HandlerThread, which resolves
 * the local path, checks the network, loads the child list and opens the player. The constructor
 * starts that thread and wires both listeners, and onClose clears both queues and quits it.
 */
package com.oblelio.mediaplayer.play;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.oblelio.ccvideo.R;
import com.oblelio.mediaplayer.ErrorCode;
import com.oblelio.mediaplayer.PlayState;
import com.oblelio.mediaplayer.listener.CallbackListener;
import com.oblelio.mediaplayer.api.MediaSourceProvider;
import com.oblelio.mediaplayer.api.PlayerListener;
import com.oblelio.mediaplayer.api.PlayerViewListener;
import com.oblelio.mediaplayer.record.PlayRecorder;
import com.oblelio.mediaplayer.util.LogUtils;
import com.oblelio.mediaplayer.util.NetworkUtils;
import com.oblelio.mediaplayer.model.VideoInfo2;
import com.oblelio.mediaplayer.state.PlayerCallback;
import com.oblelio.mediaplayer.state.PlayerEvent;
import com.oblelio.mediaplayer.state.VideoPlayRole;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 完成与ThreadHandle通信
 * 自动保存播放记录
 * 保存播放状态等
 */
public class PlayCore {
    /**
     * Holds the current video, the list and the autoPlay, prepared, firstPlay and state flags; it
     * is read and written both inside and outside the main-thread runnables.
     */
    private PlayState playState;
    /**
     * Started in the constructor and quit in onClose; nothing in this class restarts it.
     */
    private final HandlerThread handleThread;
    /**
     * Every call into videoView from a callback is posted here, so view code runs on the main
     * looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 处理耗时的阻塞任务
     */
    private final Handler handleThreadHandler;
    /**
     * Application context taken from the view; used for string resources and network checks.
     */
    private Context context;
    private final PlayRecorder recorder;
    private CCVideoView videoView;
    /**
     * Must be set through setDataSource before any open, because OpenVideoTask calls it directly;
     * a null here throws inside the task and is reported as error (0, 0).
     */
    private MediaSourceProvider dataSource;
    private VideoPlayer player;
    public static final String HANDLE_THREAD_NAME = "VideoPlayCoreHandleThread";
    public static final int MSG_OPEN = 10001;
    public static final int MSG_CLOSE = 10002;


    /**
     * Receives playback events from VideoPlayer and turns them into PlayState changes, recorder
     * calls and main-thread view updates.
     */
    PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onCompletion() {
            LogUtils.debug(null, "onCompletion");
            final VideoInfo2 videoInfo = playState.getCurrentVideo();
            if (videoInfo != null) {
                long dur;
                // ending more than 15 seconds before the duration counts as an error
                if ((dur = videoInfo.getDuration()) != 0 && (videoInfo.getCurrentPosition() < dur - 15 * 1000)) {
                    // The error code depends on whether the file was playing from a local path or
                    // over the network.
                    if (playState.getCurrentVideo().isLocalPlay()) {
                        onError(ErrorCode.LOCAL_File_ERROR.getCode(), 0);
                    } else {
                        onError(ErrorCode.NETWORK_ERROR.getCode(), 0);
                    }
                } else {
                    // With a duration of 600000 ms, an end at 590000 lands here because it is not
                    // below 585000, while an end at 500000 goes to onError; a duration of 0 always
                    // counts as finished.
                    videoInfo.setHasFinish(true);
                    // autoPlay is cleared so that later onResume or onBufferEnd runs do not
                    // restart a finished video; resumePlayback resets it from the start instead.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playState.setState(PlayerEvent.Completed);
                            recorder.recordComplete(videoInfo);
                            videoView.showCompletion(videoInfo, playState.getNextVideo());
                            playState.setAutoPlay(false);
                        }
                    });
                }
            }
        }

        @Override
        public void onBufferedChanged(final int buffered) {
            // Only stored; no view update is made for this value.
            playState.setBuffered(buffered);
        }

        @Override
        public void onVideoSizeChanged(final int width, final int height) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // videoSize is a static array on PlayState, shared by every instance, and is
                    // written just before resizeVideo is called.
                    PlayState.videoSize[0] = width;
                    PlayState.videoSize[1] = height;
                    videoView.resizeVideo();
                    LogUtils.debug("onVideoSizeChange", "width " + width + "height " + height);
                }

            });

        }

        @Override
        public void onProgress(final long currentPostion, final long duration) {
            // Each tick marks the player prepared and Playing and writes a play record, so the
            // record follows the position at every callback.
            playState.setProgress(currentPostion, duration);
            playState.setState(PlayerEvent.Playing);
            playState.setPrepared(true);
            recorder.record(playState.getCurrentVideo());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    videoView.updateProgress(currentPostion, duration);
                    videoView.onStateChanged(PlayerEvent.Playing, currentPostion, duration);
                }
            });
            final VideoInfo2 videoInfo = playState.getCurrentVideo();
            if (videoInfo.isTime2NoticeAudition(duration, currentPostion)) {
                videoInfo.setHasNoticeAudition(true);
                postToMainHandler(new Runnable() {
                    @Override
                    public void run() {
                        videoView.showMessage(context.getString(R.string.couldAudition, videoInfo.getAudition()), 5000);
                    }
                });

            }
            // getAudition is in minutes: an audition value of 5 pauses once the position passes
            // 300000 ms. pause receives the state before it becomes AuditionFinish.
            if (videoInfo.getVideoPlayRole() == VideoPlayRole.Audition &&
                    currentPostion > videoInfo.getAudition() * 1000 * 60) {
                //暂停播放
                player.pause(playState.getState());
                playState.setAutoPlay(false);
                playState.setState(PlayerEvent.AuditionFinish);
                videoInfo.setHasAuditionFinish(true);
                postToMainHandler(new Runnable() {
                    @Override
                    public void run() {
                        videoView.showAuditionFinish(playState.getCurrentVideo());
                    }
                });
            }
        }


        @Override
        public void onPrepared(VideoPlayer player) {
            // Only sets state and notifies the view; in this class playback starts through
            // resumePlayback, from onBufferEnd when autoPlay is set or from a Play action.
            playState.setState(PlayerEvent.Prepared).setUserState(PlayerEvent.Prepared);
            playState.setPrepared(true);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    videoView.onStateChanged(PlayerEvent.Prepared);
                    videoView.onPrepared();
                }
            });
        }

        @Override
        public void onBufferEnd(VideoPlayer player, final long currentPosition) {
            // autoPlay is read when the runnable runs on the main thread, not when the event
            // arrives, so a pause in between stops the restart.
            playState.setState(PlayerEvent.BufferEnd);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean playing = playState.isAutoPlay();
                    videoView.onBufferEnd(currentPosition, playing);
                    if (playing) {
                        resumePlayback();
                        videoView.resizeVideo();
                    }

                }

            });
        }

        @Override
        public void onBufferStart() {
            playState.setState(PlayerEvent.BufferStart);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    videoView.showBuffering();
                }
            });
        }


        @Override
        public void onBufferingUpdate(final int percent) {
            // Each update overwrites the state with Buffering until the next progress tick sets
            // Playing again.
            playState.setState(PlayerEvent.Buffering);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(null, "onBufferingUpdate:" + percent);
                    videoView.updateBuffering(percent, playState.getDuration());
                }
            });
        }


        @Override
        public boolean onError(final int what, final int extra) {
            LogUtils.error("onError", "what " + what + " extra " + extra);
            playState.setState(PlayerEvent.Error);
            playState.setAutoPlay(false);
            playState.setPrepared(false);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recorder.recordError(playState.getCurrentVideo(), what, extra);
                    videoView.showError(what, extra);
                }
            });
            return false;
        }
    };
    /**
     * Turns user and surface events from the view into player commands and PlayState changes.
     */
    PlayerViewListener viewListener = new PlayerViewListener() {
        @Override
        public void onPause() {
            // Remembers whether playback was running, so onResume restarts it only in that case.
            playState.setAutoPlay(playState.getState() == PlayerEvent.Playing);
            if (playState.isPrepared()) {
                player.pause(playState.getState());
            }
        }

        @Override
        public void onSpeedChanged(float speed) {
            // Not guarded by isPrepared, unlike pause and seek.
            player.setSpeed(speed);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            player.releaseSurface(surface);
            return false;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.debug("onSurfaceTextureAvailable", " width: " + width + " height: " + height);
            player.setSurface(surface, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        @Override
        public void onAction(PlayerCallback playerCallback) {
            // Every action is dropped until prepared is true. Pause passes the old state to
            // pause() before recording Pause. DoubleTap toggles between Playing and Pause and does
            // nothing in any other state.
            if (playState.isPrepared()) {
                switch (playerCallback) {
                    case Play:
                        resumePlayback();
                        playState.setState(PlayerEvent.Playing);
                        playState.setAutoPlay(true);
                        break;
                    case Pause:
                        playState.setAutoPlay(false);
                        player.pause(playState.getState());
                        playState.setState(PlayerEvent.Pause);

                        break;
                    case DoubleTap:
                        if (playState.getState() == PlayerEvent.Playing) {
                            playState.setAutoPlay(false);
                            player.pause(playState.getState());
                            playState.setState(PlayerEvent.Pause);
                            videoView.onStateChanged(PlayerEvent.Pause);
                        } else if (playState.getState() == PlayerEvent.Pause) {
                            if (playState.isPrepared()) {
                                resumePlayback();
                                playState.setState(PlayerEvent.Playing);
                                playState.setAutoPlay(true);
                                videoView.onStateChanged(PlayerEvent.Playing);
                            }
                        }
                        break;
                }
            }
        }

        @Override
        public void onSeekTo(long progress) {

            // autoPlay is set so that the following onBufferEnd resumes playback; needPause lets
            // the player decide from the current state whether to pause before seeking.
            if (playState.isPrepared()) {
                if (player.needPause(playState))
                    player.pause(playState.getState());
                playState.setAutoPlay(true);
                playState.setUserState(PlayerEvent.Seeking);
                player.seekTo(progress, true);

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pauses without changing autoPlay or state; the resume comes after
            // onStopTrackingTouch seeks.
            if (playState.isPrepared()) {
                LogUtils.debug("onStartTrackingTouch", "seekbar");
                playState.setUserState(PlayerEvent.Seeking);
                //保存用户状态
                player.pause(playState.getState());
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public boolean onSelectVideo(int pos) {
            // pos must be a valid index into the list. Returns true once permission passes,
            // whatever openVideo returns, and false without opening when permission is denied.
            VideoInfo2 videoInfo = playState.getVideoList().get(pos);
            if (videoInfo.isAssessPermission()) {
                openVideo(videoInfo, true);
                recorder.recordSwitch(videoInfo);
                return true;
            }
            return false;
        }

        @Override
        public void onResume() {
            // Runs 800 ms later and checks autoPlay at that moment, so a pause or close in between
            // still counts.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playState.isAutoPlay()) {
                        resumePlayback();
                    }
                    videoView.resizeVideo();
                }
            }, 800);
        }

        @Override
        public void onReload(boolean isOpenHistory) {
            // Resets the current video's progress, writes that to the recorder, then reopens it;
            // with isOpenHistory false the view is shown paused.
            final VideoInfo2 videoInfo = playState.getCurrentVideo();
            if (videoInfo != null) {
                videoInfo.resetVideoInfo();
                recorder.record(videoInfo);
                openVideo(videoInfo, isOpenHistory);
                playState.setAutoPlay(isOpenHistory);
                if (!isOpenHistory) {
                    postToMainHandler(new Runnable() {
                        @Override
                        public void run() {
                            videoView.onStateChanged(PlayerEvent.Pause);
                        }
                    });
                }
            }
        }

        @Override
        public void onStopTrackingTouch(final long progress) {
            // State goes Seeked then Seeking around the seek; autoPlay is set so the buffer end
            // that follows restarts playback.
            if (playState.isPrepared()) {
                playState.setState(PlayerEvent.Seeked);
                LogUtils.debug("onStopTrackingTouch", "seekprogress:" + progress);
                if (playState.getCurrentVideo() != null) {
                    player.seekTo(progress, true);
                    playState.setState(PlayerEvent.Seeking);
                    playState.setAutoPlay(true);        //即使当前是播放，始终认为切换后为播放
                }
            }
        }

        @Override
        public void onFullScreenChanged(boolean isFullScreen) {
            // Stored in PlayState and logged to the recorder; the view handles its own layout
            // change.
            playState.setFullScreen(isFullScreen);
            recorder.recordFullScreen(isFullScreen);
        }

        @Override
        public void onClose() {
            // Marks the state released and stops the player first, then drops all pending opens
            // and view runnables before quitting the thread; posts to the background handler made
            // after this are not run.
            playState.setAutoPlay(false);
            playState.setReleased(true);
            player.stop(playState.isPrepared(), audioFocusListener);
            handleThreadHandler.removeCallbacksAndMessages(null);
            mainHandler.removeCallbacksAndMessages(null);
            handleThread.quit();
        }


        @Override
        public void onStop() {
            // Unlike onClose, keeps the thread and both queues, so a later open still works.
            playState.setAutoPlay(false);
            player.stop(playState.isPrepared(), audioFocusListener);
        }

        @Override
        public void onReplay() {
            // Like onReload with history, then autoPlay on, so the video replays from its reset
            // position.
            final VideoInfo2 videoInfo = playState.getCurrentVideo();
            if (videoInfo != null) {
                videoInfo.resetVideoInfo();
                recorder.record(videoInfo);
                openVideo(videoInfo, true);
                playState.setAutoPlay(true);
            }
        }

        @Override
        public void onPlayNext() {
            // The next video is taken at index pos + 1; with the current one at index 2, index 3
            // opens. When getNextVideo is null a message shows for 8 seconds.
            int pos = playState.indexOf(playState.getCurrentVideo());
            if (playState.getNextVideo() == null)
                videoView.showMessage(context.getString(R.string.thisIsTheLastClass), 8000);
            else {
                VideoInfo2 videoInfo = playState.getVideoList().get(pos + 1);
                openVideo(videoInfo, true);
                playState.setAutoPlay(true);
                recorder.recordSwitch(videoInfo);
            }
        }
    };
    /**
     * Only permanent focus loss is handled; transient losses and focus gain fall through the
     * switch and are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                private boolean focusLost = false;

                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // autoPlay is cleared first so onResume will not restart, and Pause
                            // goes through onAction so player and state change together.
                            if (playState.isPrepared()) {
                                playState.setAutoPlay(false);
                                if (playState.getState() == PlayerEvent.Playing) {
                                    viewListener.onAction(PlayerCallback.Pause);
                                }
                            }
                            break;
                    }
                }
            };

    PlayCore(CCVideoView videoView) {
        // The application context is kept, not the view's own context.
        this.context = videoView.getContext().getApplicationContext();
        this.videoView = videoView;
        playState = new PlayState();
        playState.setReleased(false);
        // The thread must be started before getLooper is called to build its handler; the
        // listeners are bound only after the player exists.
        handleThread = new HandlerThread(HANDLE_THREAD_NAME);
        handleThread.start();
        handleThreadHandler = new Handler(handleThread.getLooper());
        recorder = new PlayRecorder();
        player = new VideoPlayer(context);
        bindViewListener();
        bindPlayerListener();
    }

    private void postToMainHandler(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void resumePlayback() {
        // Chooses the start flag: a finished or audition-finished video is reset and started with
        // the history flag, as is the first start after an open; a plain resume passes false.
        // firstPlay is then cleared, so an open followed by two resumes passes true and then
        // false.
        VideoInfo2 videoInfo = playState.getCurrentVideo();
        if (videoInfo == null || player == null || videoView == null)
            return;
        boolean isOpenHistory = false;
        if (videoInfo.isHasFinish()) {
            isOpenHistory = true;
            videoInfo.resetVideoInfo();
        } else if (videoInfo.isHasAuditionFinish()) {
            videoInfo.resetVideoInfo();
            isOpenHistory = true;
        } else if (playState.isFirstPlay()) {
            isOpenHistory = true;
        }
        playState.setFirstPlay(false);
        player.start(isOpenHistory);
    }


    private void bindPlayerListener() {
        player.setPlayerListener(playerListener);

    }

    private void bindViewListener() {
        videoView.setOnViewChangeListener(viewListener);
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public PlayCore setDataSource(MediaSourceProvider dataSource) {
        this.dataSource = dataSource;
        return this;
    }


    /**
     * Releases only the recorder; the player and thread are stopped in onClose.
     */
    public void release() {
        recorder.release();

    }

    public void addCallback(CallbackListener callbackListener) {
        recorder.addCallback(callbackListener);
    }

    /**
     * Any exception from the runnable is logged and reported as error (0, 0), which shows the
     * error view and clears autoPlay and prepared.
     */
    public void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            LogUtils.logException(null, e);
            playerListener.onError(0, 0);
        }
    }

    /**
     * force replaces the list unconditionally; otherwise it is replaced only when missing or not
     * equal by List.equals, which compares elements in order.
     */
    public void setVideoList(List<? extends VideoInfo2> videoInfos, boolean force) {
        if (force) {
            playState.setVideoList(true, videoInfos);
        } else {
            ArrayList<VideoInfo2> videoInfo2s = playState.getVideoList();
            if (videoInfo2s == null || !videoInfo2s.equals(videoInfos)) {
                playState.setVideoList(true, videoInfos);
            }

        }
    }


    /**
     * Returns false for null or a rejected open. Accepted opens reset state to Idle, not prepared
     * and firstPlay, so the first resumePlayback starts from history, and they cancel any queued
     * open that has not begun.
     */
    public boolean openVideo(VideoInfo2 videoInfo, boolean isOpenHistory) {
        boolean result = false;
        if (videoInfo != null) {
            long currentTime = System.currentTimeMillis();
            // ignore repeated opens within 800 ms or while another open is running
            if (currentTime - lastOpenTime < 800 || opening.get()) {
                postToMainHandler(new Runnable() {
                    @Override
                    public void run() {
                        videoView.showMessage("正在处理...", 3000);
                    }
                });
                return result;
            } else {
                lastOpenTime = currentTime;
                result = true;
            }
            LogUtils.debug("openVideo ", videoInfo + ",buffterdAutoPlay" + isOpenHistory);
            playState.setAutoPlay(isOpenHistory);
            playState.setPrepared(false);
            playState.setFirstPlay(true);
            playState.setState(PlayerEvent.Idle);
            handleThreadHandler.removeCallbacksAndMessages(null);
            handleThreadHandler.post(new OpenVideoTask(videoInfo));
        }
        return result;
    }

    /**
     * Starts at 0, so the first open always passes the time check.
     */
    private long lastOpenTime;

    /**
     * True only while OpenVideoTask.run executes on the background thread; a queued task that has
     * not started does not set it.
     */
    private final AtomicBoolean opening = new AtomicBoolean();

    public ArrayList<VideoInfo2> getVideoList() {
        return playState.getVideoList();
    }

    public VideoInfo2 getCurrentVideo() {
        return playState.getCurrentVideo();
    }

    public MediaSourceProvider getDataSource() {
        return dataSource;
    }


    /**
     * Runs one open on the background thread, posting every view change back to the main thread.
     */
    public class OpenVideoTask implements Runnable {
        private final VideoInfo2 video;

        public OpenVideoTask(VideoInfo2 videoInfo) {
            video = videoInfo;
        }

        @Override
        public void run() {
            try {
                opening.set(true);
                prepareVideo();
                // A non-empty local path switches the video to local play, which skips the network
                // checks below.
                video.setLocalPath(dataSource.getLocalPath(video));
                video.setLocalPlay(!TextUtils.isEmpty(video.getLocalPath()));
                // A true result means the open is blocked; the player is stopped and nothing more
                // runs.
                if (checkNetwork(video)) {
                    //设置为暂停
                    player.stop(false, audioFocusListener);
                    return;
                }
                dataSource.select(video);
                // The children returned for the selected video replace the list with force, even
                // if they equal the old one.
                setVideoList(dataSource.getChildren(video), true);
                player.open(playState.isPrepared(), video, audioFocusListener);
                applyVideoInfo();
                playState.setCurrentVideo(video);
            } catch (Exception e) {
                LogUtils.logException(null, e);
                playerListener.onError(0, 0);
            } finally {
                opening.set(false);
            }

        }

        private void prepareVideo() {
            // Exceptions from the view inside the posted runnable are reported as error (0, 0)
            // instead of reaching the main looper.
            postToMainHandler(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoView.prepareView(video);
                        videoView.onStateChanged(PlayerEvent.Preparing);
                    } catch (Exception e) {
                        LogUtils.logException(null, e);
                        playerListener.onError(0, 0);
                    }
                }
            });
        }

        private void applyVideoInfo() {
            // Runs after player.open is called, on the main thread, with the same error handling
            // as prepareVideo.
            postToMainHandler(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoView.setVideoInfo(video);
                    } catch (Exception e) {
                        LogUtils.logException(null, e);
                        playerListener.onError(0, 0);
                    }
                }
            });
        }

        /**
         * Returns true to block the open. Local files always pass. With no network an error is
         * shown; on mobile data without permission a dialog is shown whose confirm stores the
         * permission and reopens the video with history. Any other connection passes.
         */
        private boolean checkNetwork(final VideoInfo2 video) {
            boolean result = false;
            if (!video.isLocalPlay()) {
                if (!NetworkUtils.isAnyNetworkConnected(context)) {
                    result = true;
                    postToMainHandler(new Runnable() {
                        @Override
                        public void run() {
                            videoView.showError(ErrorCode.NETWORK_ERROR.getCode(), 0);
                        }
                    });
                } else if (NetworkUtils.isMobileConnected(context)) {
                    if (!playState.isMobileNetworkAllowed()) {
                        result = true;
                        postToMainHandler(new Runnable() {
                            @Override
                            public void run() {
                                videoView.showMobileNetworkDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        playState.setMobileNetworkAllowed(true);
                                        openVideo(video, true);
                                    }
                                });
                            }
                        });
                    }
                }
            }
            return result;
        }
    }
}
