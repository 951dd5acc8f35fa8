/*
 * Lists the user actions a player view can report: play, pause and double tap.
 */
package com.oblelio.mediaplayer.state;

/**
 * User actions that the player view sends to PlayCore through onAction.
 */
public enum PlayerCallback {
    Play, Pause, DoubleTap
}
