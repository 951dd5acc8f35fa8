/*
 * Four queue-wide commands that take no arguments and return nothing.
 */
package com.tellenix.video.listener;

/**
 * Commands on the whole download queue.
 */
public interface ManagerListener {

    void pauseAllDownloads();

    void restoreAllDownloads();

    void stopAllDownloads();

    void suspendAllDownloads();
}
