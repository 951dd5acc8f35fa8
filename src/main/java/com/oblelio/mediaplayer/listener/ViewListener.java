/*
 * Lets the host block taps and double taps while it reports locked.
 */
package com.oblelio.mediaplayer.listener;

/**
 * Asked by CCVideoView before it acts on a gesture.
 */
public interface ViewListener {
    boolean isLocked();
}
