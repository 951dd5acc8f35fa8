package com.oblelio.mediaplayer.listener;

/**
 * The app's name for the play-record callbacks.
 */
public interface PlayerEventListener extends CallbackListener {
}
