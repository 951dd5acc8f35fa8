/*
 * Enumerates the player's states, from idle through preparing, buffering and seeking to
 * completion, the end of an audition, or an error.
 */
package com.oblelio.mediaplayer.state;

/**
 * States of the player and of the user's intent, kept in PlayState.
 */
public enum PlayerEvent {
    Idle, Preparing, Prepared, Playing, Pause, BufferStart, Buffering, BufferEnd, Seeking, Seeked,
    Completed, AuditionFinish, Error
}
