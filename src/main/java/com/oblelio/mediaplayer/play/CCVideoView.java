/*
 * Builds the player widget from a layout, wires its buttons, seek bar, list and texture surface to
 * a PlayerViewListener, and draws whatever state PlayCore reports back. createPlayer runs first:
 * it makes the PlayCore, registers the view in the static live list and, in FullScreenOnly mode,
 * sets the window to full screen. Until setOnViewChangeListener installs a listener, surface and
 * seek callbacks are dropped. Full screen in Both mode works by moving this view from its inline
 * parent into the activity's content frame and back again. The methods in the lower section only
 * change views, and PlayCore calls them on the main thread.
 */
package com.oblelio.mediaplayer.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblelio.ccvideo.R;
import com.oblelio.mediaplayer.ErrorCode;
import com.oblelio.mediaplayer.PlayState;
import com.oblelio.mediaplayer.api.MediaSourceProvider;
import com.oblelio.mediaplayer.api.PlayerViewListener;
import com.oblelio.mediaplayer.config.PlayerMode;
import com.oblelio.mediaplayer.listener.ViewListener;
import com.oblelio.mediaplayer.model.VideoInfo2;
import com.oblelio.mediaplayer.state.PlayerCallback;
import com.oblelio.mediaplayer.state.PlayerEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The player widget: video surface, cover, controls and overlays. Every user action goes to its
 * PlayCore through PlayerViewListener; PlayCore calls back on the main thread.
 */
public class CCVideoView extends FrameLayout implements View.OnClickListener {
    /**
     * Views that own a player, so stopAll can reach them.
     */
    private static final List<CCVideoView> LIVE_VIEWS = new ArrayList<>();

    /**
     * Set through setOnViewChangeListener. The click, list and overlay handlers call it directly,
     * so it has to be set before those controls are used.
     */
    private PlayerViewListener listener;
    private ViewListener viewListener;
    /**
     * Created by createPlayer; onDestroy, reopen, showVideoList and the error retry read it.
     */
    private PlayCore core;
    private PlayerMode mode = PlayerMode.Both;
    private boolean fullScreen;
    private boolean playing;
    /**
     * True after stopAll has stopped this view. While it is true, the play button reopens the
     * video instead of asking to play; a Playing state clears it.
     */
    private boolean stopped;
    /**
     * True while the user drags the seek bar, so player progress does not move the thumb under the
     * finger.
     */
    private boolean tracking;
    /**
     * The last video passed to prepareView or setVideoInfo; reopen falls back to it when the core
     * has no current video.
     */
    private VideoInfo2 video;
    /**
     * Records where the view sat before it went full screen, so setFullScreen(false) can put it
     * back at the same index with the same layout params.
     */
    private ViewGroup inlineParent;
    private ViewGroup.LayoutParams inlineParams;
    private int inlineIndex;
    /**
     * Run by the overlay's action button; each showOverlay call replaces it.
     */
    private Runnable overlayAction;
    private final TextureView textureView;
    private final ImageView cover;
    private final TextView title;
    private final TextView toast;
    private final ProgressBar loading;
    private final View overlay;
    private final TextView message;
    private final TextView action;
    private final TextView next;
    private final ListView videoList;
    private final View controls;
    private final TextView play;
    private final TextView position;
    private final SeekBar seekBar;
    private final TextView duration;
    private final TextView select;
    private final TextView fullScreenButton;
    private final GestureDetector gestureDetector;

    /**
     * Posted by showMessage; onDestroy removes it, so no pending hide runs after the view is
     * closed.
     */
    private final Runnable hideToast = new Runnable() {
        @Override
        public void run() {
            toast.setVisibility(GONE);
        }
    };

    public CCVideoView(Context context) {
        this(context, null);
    }

    public CCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this FrameLayout, so each findViewById below finds a child of
        // this view.
        inflate(context, R.layout.ccvideo_view, this);
        setBackgroundColor(Color.BLACK);
        textureView = (TextureView) findViewById(R.id.ccv_texture);
        cover = (ImageView) findViewById(R.id.ccv_cover);
        title = (TextView) findViewById(R.id.ccv_title);
        toast = (TextView) findViewById(R.id.ccv_toast);
        loading = (ProgressBar) findViewById(R.id.ccv_loading);
        overlay = findViewById(R.id.ccv_overlay);
        message = (TextView) findViewById(R.id.ccv_message);
        action = (TextView) findViewById(R.id.ccv_action);
        next = (TextView) findViewById(R.id.ccv_next);
        videoList = (ListView) findViewById(R.id.ccv_list);
        controls = findViewById(R.id.ccv_controls);
        play = (TextView) findViewById(R.id.ccv_play);
        position = (TextView) findViewById(R.id.ccv_position);
        seekBar = (SeekBar) findViewById(R.id.ccv_seek);
        duration = (TextView) findViewById(R.id.ccv_duration);
        select = (TextView) findViewById(R.id.ccv_select);
        fullScreenButton = (TextView) findViewById(R.id.ccv_fullscreen);
        play.setOnClickListener(this);
        action.setOnClickListener(this);
        next.setOnClickListener(this);
        select.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        textureView.setSurfaceTextureListener(surfaceListener);
        seekBar.setOnSeekBarChangeListener(seekListener);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The list closes first, then the tapped row's position is passed on. Rows follow
                // the order of core.getVideoList, so pos is an index into that list.
                videoList.setVisibility(GONE);
                listener.onSelectVideo(pos);
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // One tap toggles the controls and the title together, taking both from the
                // controls' current visibility.
                int visibility = controls.getVisibility() == VISIBLE ? GONE : VISIBLE;
                controls.setVisibility(visibility);
                title.setVisibility(visibility);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onAction(PlayerCallback.DoubleTap);
                }
                return true;
            }
        });
    }

    /**
     * Called before a player page opens: forgets the size of the last video.
     */
    public static void init() {
        // A zero in either slot makes resizeVideo fall back to filling the view.
        PlayState.videoSize[0] = 0;
        PlayState.videoSize[1] = 0;
    }

    /**
     * Stops the player of every live view.
     */
    public static void stopAll() {
        // Iterating a copy keeps the loop valid if a stop callback adds views to LIVE_VIEWS or
        // removes them.
        for (CCVideoView view : new ArrayList<>(LIVE_VIEWS)) {
            view.stop();
        }
    }

    /**
     * Call this before the view is used. It stores the mode, creates the PlayCore bound to this
     * view with the given provider, and adds the view to LIVE_VIEWS so that stopAll reaches it.
     */
    public PlayCore createPlayer(Context context, PlayerMode mode, MediaSourceProvider provider) {
        this.mode = mode;
        core = new PlayCore(this).setDataSource(provider);
        LIVE_VIEWS.add(this);
        // FullScreenOnly turns full screen on here, because setFullScreen returns early for any
        // mode other than Both.
        if (mode == PlayerMode.FullScreenOnly) {
            fullScreen = true;
            setWindowFullScreen(true);
        }
        updateButtons();
        return core;
    }

    void setOnViewChangeListener(PlayerViewListener listener) {
        this.listener = listener;
        // A surface that already exists fires no new available callback, so it is handed over at
        // once; otherwise surfaceListener forwards it when it arrives.
        if (textureView.isAvailable()) {
            listener.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public ImageView getCoverImageView() {
        return cover;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void onResume() {
        if (listener != null) {
            listener.onResume();
        }
    }

    public void onPause() {
        if (listener != null) {
            listener.onPause();
            // Marks the controls paused right away instead of waiting for the core to report it.
            onStateChanged(PlayerEvent.Pause);
        }
    }

    /**
     * Closes the player for good.
     */
    public void onDestroy() {
        // Leaving LIVE_VIEWS first means a later stopAll cannot reach a destroyed view; the
        // pending toast hide is dropped as well.
        LIVE_VIEWS.remove(this);
        removeCallbacks(hideToast);
        if (listener != null) {
            listener.onClose();
            core.release();
        }
    }

    private void stop() {
        // Tells the core to stop, then shows a stopped overlay with the next button hidden; its
        // continue action reopens the video.
        listener.onStop();
        stopped = true;
        onStateChanged(PlayerEvent.Pause);
        showOverlay(getContext().getString(R.string.ccv_stopped), R.string.ccv_continue, new Runnable() {
            @Override
            public void run() {
                reopen();
            }
        }, false);
    }

    /**
     * Opens the shown video again at its position.
     */
    private void reopen() {
        // Prefers the core's current video and falls back to the one last shown; if there is
        // neither, nothing happens and stopped stays set.
        VideoInfo2 current = core.getCurrentVideo() != null ? core.getCurrentVideo() : video;
        if (current != null) {
            stopped = false;
            core.openVideo(current, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Decision order: a stopped view reopens its video, a playing view pauses and updates the
        // button at once, and any other state asks to play.
        if (v == play) {
            if (stopped) {
                reopen();
            } else if (playing) {
                listener.onAction(PlayerCallback.Pause);
                onStateChanged(PlayerEvent.Pause);
            } else {
                listener.onAction(PlayerCallback.Play);
            }
        } else if (v == action) {
            // The overlay is hidden before its action runs, so an action that shows a new overlay
            // is not hidden again by this line.
            overlay.setVisibility(GONE);
            overlayAction.run();
        } else if (v == next) {
            overlay.setVisibility(GONE);
            listener.onPlayNext();
        } else if (v == select) {
            showVideoList();
        } else if (v == fullScreenButton) {
            setFullScreen(!fullScreen);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the host reports locked, taps skip the detector; the event is still consumed, so
        // it does not reach views underneath.
        if (viewListener == null || !viewListener.isLocked()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key-down in the same case that onKeyUp handles, so the whole key press
        // is handled here and not by the activity.
        return keyCode == KeyEvent.KEYCODE_BACK && fullScreen && mode == PlayerMode.Both || super.onKeyDown(keyCode, event);
    }

    /**
     * Back leaves the inline player's full screen.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fullScreen && mode == PlayerMode.Both) {
            setFullScreen(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the setLayoutParams call in resizeVideo runs after the current layout pass
        // instead of inside it.
        post(new Runnable() {
            @Override
            public void run() {
                resizeVideo();
            }
        });
    }

    /**
     * Moves the inline view over the whole window and back.
     */
    private void setFullScreen(boolean full) {
        // Returns early when nothing would change or the mode is not Both, so FullScreenOnly can
        // never leave full screen through here.
        if (full == fullScreen || mode != PlayerMode.Both) {
            return;
        }
        ViewGroup content = (ViewGroup) getActivity().findViewById(android.R.id.content);
        if (full) {
            // Parent, index and layout params are recorded before the view is removed, because
            // removing it loses all three.
            inlineParent = (ViewGroup) getParent();
            inlineIndex = inlineParent.indexOfChild(this);
            inlineParams = getLayoutParams();
            inlineParent.removeView(this);
            // Added to android.R.id.content with MATCH_PARENT, the view covers the whole activity
            // content area.
            content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Taking focus lets this view receive the back key that onKeyUp uses to leave full
            // screen.
            setFocusableInTouchMode(true);
            requestFocus();
        } else {
            content.removeView(this);
            // Re-adding at the saved index with the saved params puts the view back at its old
            // place and size in the inline layout.
            inlineParent.addView(this, inlineIndex, inlineParams);
            // The list is only reachable in full screen, where the select button shows, so it is
            // closed on the way out.
            videoList.setVisibility(GONE);
        }
        fullScreen = full;
        setWindowFullScreen(full);
        updateButtons();
        if (listener != null) {
            listener.onFullScreenChanged(full);
        }
    }

    private void setWindowFullScreen(boolean full) {
        if (full) {
            // FLAG_FULLSCREEN hides the status bar for the whole activity window, not just for
            // this view.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers, such as a themed wrapper, until it reaches the Activity.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private void updateButtons() {
        // The full-screen button shows only in Both mode, and the select button only while in full
        // screen.
        fullScreenButton.setVisibility(mode == PlayerMode.Both ? VISIBLE : GONE);
        fullScreenButton.setText(fullScreen ? R.string.ccv_exit_full : R.string.ccv_full);
        select.setVisibility(fullScreen ? VISIBLE : GONE);
    }

    private void showVideoList() {
        // A second press closes an open list; when the core has no list, the list stays closed.
        if (videoList.getVisibility() == VISIBLE || core.getVideoList() == null) {
            videoList.setVisibility(GONE);
            return;
        }
        List<String> titles = new ArrayList<>();
        for (VideoInfo2 item : core.getVideoList()) {
            titles.add(item.getTitle());
        }
        // Rows are built from the titles in list order, so a row's position equals its index in
        // core.getVideoList.
        videoList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        videoList.setVisibility(VISIBLE);
    }

    private void showOverlay(CharSequence text, int actionText, Runnable onAction, boolean showNext) {
        // Hides the spinner so it does not show through the overlay; the Runnable becomes
        // overlayAction for the action button.
        loading.setVisibility(GONE);
        message.setText(text);
        action.setText(actionText);
        overlayAction = onAction;
        next.setVisibility(showNext ? VISIBLE : GONE);
        overlay.setVisibility(VISIBLE);
    }

    private static String format(long ms) {
        // Integer division drops the milliseconds. Example: 125999 ms is 125 s, shown as 02:05.
        // Minutes are not capped, so 3725000 ms shows as 62:05.
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // ---- called by PlayCore on the main thread ----

    void prepareView(VideoInfo2 videoInfo) {
        // Resets the controls for a new video. The cover and spinner stay up until onStateChanged
        // sees Playing, and the seek bar and position restart from zero.
        video = videoInfo;
        overlay.setVisibility(GONE);
        cover.setVisibility(VISIBLE);
        loading.setVisibility(VISIBLE);
        title.setText(videoInfo.getTitle());
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        position.setText(format(0));
    }

    void setVideoInfo(VideoInfo2 videoInfo) {
        video = videoInfo;
        title.setText(videoInfo.getTitle());
        duration.setText(format(videoInfo.getDuration()));
    }

    void onStateChanged(PlayerEvent event, long... progress) {
        // Every event other than Playing counts as not playing, so Preparing, Pause, Error and the
        // rest all switch the button back to play.
        playing = event == PlayerEvent.Playing;
        play.setText(playing ? R.string.ccv_pause : R.string.ccv_play);
        if (playing) {
            // Playing clears stopped and takes down the cover, spinner and overlay, so any overlay
            // left by an earlier error or completion disappears.
            stopped = false;
            cover.setVisibility(GONE);
            loading.setVisibility(GONE);
            overlay.setVisibility(GONE);
        } else if (event == PlayerEvent.Preparing) {
            loading.setVisibility(VISIBLE);
        }
    }

    void onPrepared() {
        loading.setVisibility(GONE);
    }

    void onBufferEnd(long currentPosition, boolean willAutoPlay) {
        // Only hides the spinner and shows the position; the seek bar waits for the next
        // updateProgress.
        loading.setVisibility(GONE);
        position.setText(format(currentPosition));
    }

    void showBuffering() {
        loading.setVisibility(VISIBLE);
    }

    void updateBuffering(int percent, long videoDuration) {
        loading.setVisibility(VISIBLE);
        // Secondary progress uses the same milliseconds as the bar's max. Example: 40 percent of
        // 90000 ms is 36000. The product is computed in long before the cast, so it does not
        // overflow an int.
        seekBar.setSecondaryProgress((int) (videoDuration * percent / 100));
    }

    void updateProgress(long currentPosition, long videoDuration) {
        // While the user drags, the thumb and position text stay under the user's control; the
        // duration text still updates.
        if (!tracking) {
            // The max is the duration in ms, so progress and secondary progress share one scale;
            // the int cast limits this to about 24.8 days.
            seekBar.setMax((int) videoDuration);
            seekBar.setProgress((int) currentPosition);
            position.setText(format(currentPosition));
        }
        duration.setText(format(videoDuration));
    }

    void showMessage(CharSequence text, int durationMs) {
        toast.setText(text);
        toast.setVisibility(VISIBLE);
        // Removing the pending hide first gives a new message its full time, instead of letting it
        // vanish when the old message's timer fires.
        removeCallbacks(hideToast);
        postDelayed(hideToast, durationMs);
    }

    void showError(int code, int extra) {
        // Switches the controls to not playing first, so the overlay and the play button agree.
        onStateChanged(PlayerEvent.Error);
        String text;
        // Codes from ErrorCode get their own text; any other what and extra pair, as MediaPlayer
        // reports it, is formatted into the generic message.
        if (code == ErrorCode.NETWORK_ERROR.getCode()) {
            text = getContext().getString(R.string.ccv_network_error);
        } else if (code == ErrorCode.LOCAL_File_ERROR.getCode()) {
            text = getContext().getString(R.string.ccv_local_error);
        } else {
            text = getContext().getString(R.string.ccv_play_error, code, extra);
        }
        showOverlay(text, R.string.ccv_retry, new Runnable() {
            @Override
            public void run() {
                // Retry reloads through the listener while the core still holds a video; otherwise
                // it reopens the last video shown.
                if (core.getCurrentVideo() != null) {
                    listener.onReload(true);
                } else {
                    reopen();
                }
            }
        }, false);
    }

    void showCompletion(VideoInfo2 finished, VideoInfo2 nextVideo) {
        onStateChanged(PlayerEvent.Completed);
        // The next button appears only when there is a next video; the replay action goes to
        // listener.onReplay.
        showOverlay(getContext().getString(R.string.ccv_completed), R.string.ccv_replay, replay, nextVideo != null);
    }

    void showAuditionFinish(VideoInfo2 videoInfo) {
        onStateChanged(PlayerEvent.AuditionFinish);
        // There is no next button here: an ended audition offers only replay.
        showOverlay(getContext().getString(R.string.ccv_audition_finish), R.string.ccv_replay, replay, false);
    }

    void showMobileNetworkDialog(final Runnable onAllow) {
        // The cancel button has no handler, so cancelling just closes the dialog and onAllow never
        // runs.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.ccv_mobile_message)
                .setPositiveButton(R.string.ccv_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAllow.run();
                    }
                })
                .setNegativeButton(R.string.ccv_cancel, null)
                .show();
    }

    /**
     * Fits the video's aspect (PlayState.videoSize) into this view.
     */
    void resizeVideo() {
        int width = PlayState.videoSize[0];
        int height = PlayState.videoSize[1];
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        // If the video size is unknown, or this view has not been laid out yet, the surface simply
        // fills the view.
        if (width <= 0 || height <= 0 || getWidth() == 0 || getHeight() == 0) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        } else {
            // Scaling by the smaller ratio fits the whole frame, centred with black bars. Example:
            // 1280x720 in a 1080x1080 view gives min(0.84375, 1.5) = 0.84375, so the surface is
            // 1080x607.
            float scale = Math.min(getWidth() / (float) width, getHeight() / (float) height);
            params.width = (int) (width * scale);
            params.height = (int) (height * scale);
        }
        params.gravity = Gravity.CENTER;
        textureView.setLayoutParams(params);
    }

    private final Runnable replay = new Runnable() {
        @Override
        public void run() {
            listener.onReplay();
        }
    };

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (listener != null) {
                listener.onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (listener != null) {
                listener.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returns whether TextureView may release the SurfaceTexture itself; with no listener
            // it returns true, and the framework releases it.
            return listener == null || listener.onSurfaceTextureDestroyed(surface);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (listener != null) {
                listener.onSurfaceTextureUpdated(surface);
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags rewrite the position text here; player progress updates it in
            // updateProgress.
            if (fromUser) {
                position.setText(format(progress));
            }
            if (listener != null) {
                listener.onProgressChanged(bar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Sets tracking first, so updateProgress stops moving the thumb during the drag.
            tracking = true;
            if (listener != null) {
                listener.onStartTrackingTouch(bar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            tracking = false;
            if (listener != null) {
                // The listener receives the final thumb value as the seek target, in ms on the
                // duration scale that updateProgress set.
                listener.onStopTrackingTouch(bar.getProgress());
            }
        }
    };
}
