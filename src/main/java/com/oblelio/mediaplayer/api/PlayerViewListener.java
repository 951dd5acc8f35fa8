package com.oblelio.mediaplayer.api;

import android.graphics.SurfaceTexture;
import android.widget.SeekBar;

import com.oblelio.mediaplayer.event.PlayerCallback;

/**
 * Callbacks from the player view's widgets, keys and drawing surface into the playback layer.
 */
public interface PlayerViewListener {
    void onPrepared();

    void setPlaybackSpeed(float speed);

    void seekTo(long mDuration);

    void onSurfaceAvailable(SurfaceTexture surface, int width, int height);



    void onSeekStart(SeekBar seekBar);

    void onSeekProgress(SeekBar seekBar, int progress, boolean fromUser);
    /**
     * 绑定回调
     *
     * @param playerCallback
     */
    void bindCallback(PlayerCallback playerCallback);
    /**
     * 设置静音
     *
     * @param mute
     */
    void setMuted(boolean mute);
    /**
     * 本次事件是否已经被处理过
     *
     * @param keyCode
     * @return
     */
    boolean onKeyEvent(int keyCode);

    /**
     * Shaped like TextureView's surface-destroyed callback, where returning true lets the view
     * release the texture itself.
     */
    boolean onSurfaceDestroyed(SurfaceTexture surface);

    void onStop();

    void setBufferPosition(long totalPosition);

    void onSurfaceUpdated(SurfaceTexture surface);

    void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height);

    void setFullScreen(boolean fulllScreen);

    void onComplete();

    void onPlayError();

    void onPause();

    void onResume();
}
