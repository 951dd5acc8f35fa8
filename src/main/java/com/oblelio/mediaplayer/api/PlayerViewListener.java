/*
 * Callbacks a player view sends to whoever drives it: surface texture lifecycle events with the
 * same parameters as Android's SurfaceTextureListener, seek bar touch and progress changes,
 * playback commands such as pause, resume, replay, play next, reload and stop, speed and
 * full-screen changes, and choosing a video by position.
 */
package com.oblelio.mediaplayer.api;

import android.graphics.SurfaceTexture;
import android.widget.SeekBar;

import com.oblelio.mediaplayer.state.PlayerCallback;

public interface PlayerViewListener {
    void onClose();

    void onSpeedChanged(float speed);

    void onSeekTo(long position);

    void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);



    void onStartTrackingTouch(SeekBar seekBar);

    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    void onAction(PlayerCallback playerCallback);

    void onReload(boolean isOpenHistory);

    boolean onSelectVideo(int pos);

    boolean onSurfaceTextureDestroyed(SurfaceTexture surface);

    void onStop();

    /**
     * Unlike onStartTrackingTouch, the stop callback receives a position value instead of the
     * SeekBar.
     */
    void onStopTrackingTouch(long totalPosition);

    void onSurfaceTextureUpdated(SurfaceTexture surface);

    void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height);

    void onFullScreenChanged(boolean fullScreen);

    void onPlayNext();

    void onReplay();

    void onPause();

    void onResume();
}
