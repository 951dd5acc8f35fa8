/*
 * Chooses whether CCVideoView offers a full-screen toggle or starts in full screen.
 */
package com.oblelio.mediaplayer.config;

/**
 * Layout of CCVideoView: FullScreenOnly always fills the screen; Both plays inline with a
 * full-screen toggle.
 */
public enum PlayerMode {
    Both, FullScreenOnly
}
