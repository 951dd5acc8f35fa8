/*
 * Per-video commands keyed by an OriginalVideoBean. Only adding reports an outcome, as a
 * JoinDownloadHubStatus; the others return nothing.
 */
package com.tellenix.video.listener;

import com.tellenix.enumerate.JoinDownloadHubStatus;
import com.tellenix.video.model.OriginalVideoBean;

/**
 * Commands on a single video.
 */
public interface ManagerActionListener {

    JoinDownloadHubStatus performAdd(OriginalVideoBean creator);

    void performCancel(OriginalVideoBean creator);

    void performPause(OriginalVideoBean creator);

    void performResume(OriginalVideoBean creator);

    void performRetry(OriginalVideoBean creator);
}
