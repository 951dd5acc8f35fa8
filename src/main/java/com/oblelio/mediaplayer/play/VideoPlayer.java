/*
 * Wraps one MediaPlayer for the player core and turns its callbacks into PlayerListener calls.
 * Order matters: open resets the player and starts asynchronous preparation, and onPrepared marks
 * it prepared; until then start, seekTo and setSpeed do nothing. After start, a task on the main
 * looper reports the position every second, and stop, pause, completion and error all remove that
 * task. setSurface and releaseSurface manage the Surface given to the MediaPlayer, and open passes
 * the current one on again.
 */
package com.oblelio.mediaplayer.play;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.oblelio.mediaplayer.PlayState;
import com.oblelio.mediaplayer.api.PlayerListener;
import com.oblelio.mediaplayer.model.VideoInfo2;
import com.oblelio.mediaplayer.state.PlayerEvent;

import java.io.IOException;

/**
 * One android.media.MediaPlayer, made on the main thread so that its callbacks come there.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final int PROGRESS_INTERVAL = 1000;
    private final AudioManager audioManager;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Uses the main looper, so the progress task runs on the same thread as the MediaPlayer
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    private VideoInfo2 video;
    private Surface surface;
    /**
     * Set only by onPrepared and cleared by stop and onError; it gates start, seekTo, setSpeed,
     * needPause and the progress report.
     */
    private volatile boolean prepared;
    private volatile boolean started;
    /**
     * True between MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END; it decides which
     * listener method receives buffering percentages.
     */
    private boolean stalled;
    /**
     * One-shot flag, set by seekTo with notify and cleared when onSeekComplete reports or when
     * stop runs.
     */
    private boolean notifySeek;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer.isPlaying()) {
                listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
            // Reposts even when not playing, so reports resume by themselves after a stall or
            // seek; only removeCallbacks ends the loop.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public VideoPlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the player and prepares the video: its local file, else its stream.
     */
    public void open(boolean wasPrepared, VideoInfo2 video, AudioManager.OnAudioFocusChangeListener focusListener) throws IOException {
        // Stopping first returns the MediaPlayer to the idle state, where setDataSource is
        // allowed; wasPrepared decides whether MediaPlayer.stop may also be called.
        stop(wasPrepared, focusListener);
        String source = video.isLocalPlay() ? video.getLocalPath() : video.getPlayUrl();
        // A null or empty source throws before audio focus is requested and before this.video
        // changes.
        if (TextUtils.isEmpty(source)) {
            throw new IOException("nothing to play for " + video);
        }
        this.video = video;
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaPlayer.setDataSource(source);
        // Passes on the current surface, which may still be null if no texture is available yet;
        // setSurface attaches one later.
        mediaPlayer.setSurface(surface);
        // Preparation finishes asynchronously in onPrepared, which then reports onPrepared and
        // onBufferEnd.
        mediaPlayer.prepareAsync();
    }

    /**
     * With isOpenHistory the video first goes to its stored position.
     */
    public void start(boolean isOpenHistory) {
        if (!prepared) {
            return;
        }
        if (isOpenHistory) {
            // Seeks before starting, so playback resumes at the stored position. Example: a record
            // of 65000 ms starts at 1:05.
            mediaPlayer.seekTo((int) video.getCurrentPosition());
        }
        mediaPlayer.start();
        started = true;
        // Removing before posting keeps a single progress loop even if start is called twice.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /**
     * MediaPlayer may pause only once started and not failed.
     */
    public void pause(PlayerEvent stateBeforePause) {
        if (started && prepared && stateBeforePause != PlayerEvent.Error) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressTask);
    }

    public void stop(boolean prepared, AudioManager.OnAudioFocusChangeListener focusListener) {
        handler.removeCallbacks(progressTask);
        // MediaPlayer.stop runs only when both the caller and this object consider the player
        // prepared; reset runs every time and returns the player to idle.
        if (prepared && this.prepared) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        this.prepared = false;
        started = false;
        stalled = false;
        notifySeek = false;
        audioManager.abandonAudioFocus(focusListener);
    }

    /**
     * With notify, onBufferEnd is reported when the seek is done.
     */
    public void seekTo(long position, boolean notify) {
        if (prepared) {
            // Stores the target in the video at once, so its record holds the new position before
            // the seek completes.
            video.setCurrentPosition(position);
            notifySeek = notify;
            mediaPlayer.seekTo((int) position);
        }
    }

    public boolean needPause(PlayState playState) {
        return prepared && mediaPlayer.isPlaying();
    }

    public void setSpeed(float speed) {
        // PlaybackParams exists only from Android M (API 23); on older versions the speed stays
        // unchanged.
        if (prepared && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    public void setSurface(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);
    }

    public void releaseSurface(SurfaceTexture surfaceTexture) {
        // Detaches the MediaPlayer first, so it does not draw into a surface that is being
        // released, then releases the Surface and the texture.
        mediaPlayer.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        surfaceTexture.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        listener.onPrepared(this);
        // Reports onBufferEnd right after onPrepared, the first of the onBufferEnd calls that the
        // PlayerListener contract promises.
        listener.onBufferEnd(this, mp.getCurrentPosition());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        listener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        // Clears prepared and started, so start, seekTo and pause do nothing until the next open
        // prepares the player again.
        prepared = false;
        started = false;
        listener.onError(what, extra);
        // handled here, so MediaPlayer does not report a completion as well
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            stalled = true;
            listener.onBufferStart();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            stalled = false;
            listener.onBufferEnd(this, mp.getCurrentPosition());
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // While stalled, percentages go to onBufferingUpdate for the waiting display; otherwise
        // they go to onBufferedChanged as the buffered amount.
        if (stalled) {
            listener.onBufferingUpdate(percent);
        } else {
            listener.onBufferedChanged(percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Only a seek asked with notify reports; the flag is cleared first, so a later plain seek
        // stays silent.
        if (notifySeek) {
            notifySeek = false;
            listener.onBufferEnd(this, mp.getCurrentPosition());
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        listener.onVideoSizeChanged(width, height);
    }
}
