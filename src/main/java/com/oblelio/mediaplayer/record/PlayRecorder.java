/*
 * Forwards player events to a list of CallbackListeners. record, recordComplete and recordSwitch
 * post their work to the main looper's Handler, so the callbacks run there in the order the calls
 * were posted. recordError and recordFullScreen log on the caller's thread, and recordError also
 * clears the playing flag. That flag is shared state: setPlaying fires onPlayStateChanged only
 * when the value actually changes. release drops any pending posts and all callbacks, so nothing
 * posted before it is delivered afterwards.
 */
package com.oblelio.mediaplayer.record;

import android.os.Handler;
import android.os.Looper;

import com.oblelio.mediaplayer.listener.CallbackListener;
import com.oblelio.mediaplayer.model.VideoInfo2;
import com.oblelio.mediaplayer.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands play records to the registered callbacks, always on the main thread.
 */
public class PlayRecorder {
    private static final String TAG = "PlayRecorder";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A CopyOnWriteArrayList lets addCallback or release change the list while a posted runnable
     * is iterating, without a ConcurrentModificationException, because the loop walks a snapshot.
     */
    private final List<CallbackListener> callbacks = new CopyOnWriteArrayList<>();
    /**
     * The last state reported through onPlayStateChanged. It starts false, so the first record
     * call after creation or after a stop fires a change to true.
     */
    private boolean playing;

    public void addCallback(CallbackListener callbackListener) {
        callbacks.add(callbackListener);
    }

    /**
     * Progress of a playing video: saved and reported.
     */
    public void record(final VideoInfo2 videoInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs before the progress callbacks, so listeners learn of a start before they
                // see its first progress. Repeated record calls leave the flag true and fire
                // nothing more.
                setPlaying(true);
                for (CallbackListener callback : callbacks) {
                    callback.onSaveProgress(videoInfo);
                    callback.onProgressChanged(videoInfo, (int) videoInfo.getCurrentPosition(), (int) videoInfo.getDuration());
                }
            }
        });
    }

    public void recordComplete(final VideoInfo2 videoInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setPlaying(false);
                for (CallbackListener callback : callbacks) {
                    callback.onVideoFinished(videoInfo);
                }
            }
        });
    }

    /**
     * Only announces the new video and leaves the playing flag as it was.
     */
    public void recordSwitch(final VideoInfo2 videoInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CallbackListener callback : callbacks) {
                    callback.onVideoStarted(videoInfo);
                }
            }
        });
    }

    public void recordError(VideoInfo2 videoInfo, int what, int extra) {
        LogUtils.error(TAG, "error " + what + "/" + extra + " on " + videoInfo);
        setPlaying(false);
    }

    public void recordFullScreen(boolean fullScreen) {
        LogUtils.debug(TAG, "fullScreen " + fullScreen);
    }

    public void release() {
        // A null token removes every pending runnable and message of this Handler, including
        // record posts that have not run yet.
        mainHandler.removeCallbacksAndMessages(null);
        callbacks.clear();
    }

    private void setPlaying(boolean playing) {
        // This guard keeps onPlayStateChanged from firing again for a state the listeners already
        // have. For example, record, record, recordComplete fires true once and then false once.
        if (this.playing != playing) {
            this.playing = playing;
            for (CallbackListener callback : callbacks) {
                callback.onPlayStateChanged(playing);
            }
        }
    }
}
