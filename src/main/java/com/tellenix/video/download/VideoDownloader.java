/*
 * Each instance tracks one video and is driven from outside: create, then start, while pause,
 * cancel or reset may arrive at any time from other threads. start launches a thread that runs
 * download. download resolves and caches the play URL, requests the missing byte range, hands the
 * body to transfer, renames the finished file and reports Finished; transfer feeds report for
 * throttled progress. The lock on this guards run, the file writes and the rename. start, pause
 * and cancel notify the listener on the caller's thread, while progress, finish and errors arrive
 * on the transfer thread.
 */
package com.tellenix.video.download;

import com.bokecc.sdk.mobile.download.DownloadListener;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.tellenix.bean.VideoInfo;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.util.DataRequester;
import com.tellenix.video.cache.VideoFiles;
import com.tellenix.video.model.OriginalVideoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one video over HTTP into its file ({@link VideoFiles}), resuming from what a partial
 * file already holds, and reports to a DownloadListener with the DownloadStatus codes.
 * <p>
 * The file is the play URL of the second-to-last definition in the video's info JSON (or of the
 * only one). It is written to "title.mp4.part" and renamed to "title.mp4" when complete.
 * start/resume/pause/cancel only set state and return; the transfer runs on its own thread.
 */
public class VideoDownloader {

    private static final int WAITING = DownloadStatus.Waiting.getStateCode();
    private static final int DOWNLOADING = DownloadStatus.Downloading.getStateCode();
    private static final int PAUSED = DownloadStatus.Paused.getStateCode();
    private static final int FINISHED = DownloadStatus.Finished.getStateCode();
    /**
     * Progress is reported at most this often, and the last report waits for it, so the listener's
     * throttle (1 s at most) always lets the final 100 % through.
     */
    private static final long REPORT_INTERVAL_MS = 1100;

    private final String videoId;
    private final String title;
    private final DownloadListener listener;
    /**
     * These are volatile because the transfer thread writes them and callers read them without the
     * lock.
     */
    private volatile int status = WAITING;
    private volatile boolean cancelled;
    private volatile boolean error;
    /**
     * Each start takes a new run number; a transfer thread stops writing once the number moves on
     * (pause, cancel, reset or another start).
     */
    private int run;
    /**
     * Resolved by the first download and reused by later starts of this instance.
     */
    private String playUrl;
    /**
     * Time of the last progress report. It starts at 0, so the first chunk is always reported.
     */
    private long lastReport;

    private VideoDownloader(OriginalVideoBean creator, DownloadListener listener) {
        this.videoId = creator.getPolyvId();
        this.title = creator.getTitle();
        this.listener = listener;
    }

    public static VideoDownloader create(OriginalVideoBean creator, DownloadListener listener) {
        return new VideoDownloader(creator, listener);
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * The raw status code; it stays Downloading after an error (see getDownloadStatus).
     */
    public int getStatus() {
        return status;
    }

    /**
     * Cancel wins over error, and error over the status code. For example, a failed transfer keeps
     * status Downloading but is reported here as Error.
     */
    public DownloadStatus getDownloadStatus() {
        if (cancelled) {
            return DownloadStatus.Canceled;
        }
        if (error) {
            return DownloadStatus.Error;
        }
        return DownloadStatus.convertFromStatusCode(status);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void start() {
        final int myRun;
        // Setting the status and taking the run number under one lock means the new thread holds
        // the latest run, and any older thread stops at its next check.
        synchronized (this) {
            status = DOWNLOADING;
            myRun = ++run;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(myRun);
            }
        }, "VideoDownloader-" + videoId).start();
        listener.handleStatus(videoId, DOWNLOADING);
    }

    /**
     * Continues from the bytes already in the partial file.
     */
    public void resume() {
        start();
    }

    public void pause() {
        synchronized (this) {
            status = PAUSED;
            // Bumping run makes the transfer thread stop at its next chunk. The bytes already in
            // the partial file stay for resume.
            run++;
        }
        listener.handleStatus(videoId, PAUSED);
    }

    public void cancel() {
        synchronized (this) {
            cancelled = true;
            run++;
        }
        listener.handleCancel(videoId);
    }

    /**
     * Clears error and cancel and goes back to Waiting, ready for start().
     */
    public synchronized void reset() {
        error = false;
        cancelled = false;
        run++;
        status = WAITING;
    }

    private synchronized boolean isCurrent(int myRun) {
        return myRun == run;
    }

    private void download(int myRun) {
        try {
            if (playUrl == null) {
                playUrl = resolvePlayUrl();
            }
            File part = new File(VideoFiles.getPartFilePath(title));
            part.getParentFile().mkdirs();
            // The partial file's length is both the resume offset and the Range start. A missing
            // file gives 0, so the request asks for bytes=0-; 1,000 bytes on disk asks for
            // bytes=1000-.
            long done = part.length();
            // no-store: the video is not copied into the HTTP cache as well.
            Request request = new Request.Builder().url(playUrl).header("Range", "bytes=" + done + "-")
                    .cacheControl(new CacheControl.Builder().noStore().build()).build();
            Response response = DataRequester.getInstance().getClient().newCall(request).execute();
            long total;
            try {
                if (response.code() == 416) {
                    // The partial file already holds everything.
                    total = done;
                } else {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + playUrl);
                    }
                    // A 200 answer means the server ignored the Range and sends the whole file, so
                    // done drops to 0 and transfer overwrites the partial file instead of
                    // appending. With a 206, 1,000 bytes done and a 4,000-byte body, total is
                    // 5,000.
                    if (response.code() != 206) {
                        done = 0;
                    }
                    total = done + response.body().contentLength();
                    if (!transfer(myRun, response.body().byteStream(), part, done, total)) {
                        // A stopped run returns quietly, with no error and no status change.
                        return;
                    }
                }
            } finally {
                response.close();
            }
            File video = new File(VideoFiles.getVideoFilePath(title));
            // The rename is locked and rechecked so that a run paused or cancelled meanwhile never
            // publishes the file. The old video is deleted first because File.renameTo can fail
            // when the target exists.
            synchronized (this) {
                if (!isCurrent(myRun)) {
                    return;
                }
                video.delete();
                if (!part.renameTo(video)) {
                    throw new IOException("cannot rename " + part);
                }
            }
            // The last report may sleep out the throttle interval, so the full size is reported
            // before Finished.
            report(total, total, true);
            synchronized (this) {
                // A cancel that arrives during that wait keeps the status from becoming Finished.
                if (cancelled) {
                    return;
                }
                status = FINISHED;
            }
            listener.handleStatus(videoId, FINISHED);
        } catch (Exception e) {
            synchronized (this) {
                // Errors from a stale run are dropped; only the current run sets error and tells
                // the listener.
                if (!isCurrent(myRun)) {
                    return;
                }
                error = true;
            }
            listener.handleException(new DreamwinException(String.valueOf(e)), status);
        }
    }

    /**
     * Appends the body to the partial file; returns false when the run was stopped on the way.
     */
    private boolean transfer(int myRun, InputStream in, File part, long done, long total)
            throws IOException, InterruptedException {
        // Appends when resuming and truncates when starting from 0.
        OutputStream out = new FileOutputStream(part, done > 0);
        try {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checking and writing under the same lock as pause and cancel means no chunk is
                // written after either of them returns.
                synchronized (this) {
                    if (!isCurrent(myRun)) {
                        return false;
                    }
                    out.write(buf, 0, n);
                }
                done += n;
                report(done, total, false);
            }
        } finally {
            out.close();
        }
        return true;
    }

    private void report(long done, long total, boolean last) throws InterruptedException {
        // With the last report at 5,000 ms and now at 5,600 ms, wait is 500. A normal tick is then
        // skipped, while the last one sleeps 500 ms and then reports.
        long wait = lastReport + REPORT_INTERVAL_MS - System.currentTimeMillis();
        if (last && wait > 0) {
            Thread.sleep(wait);
        }
        if (last || wait <= 0) {
            lastReport = System.currentTimeMillis();
            listener.handleProcess(done, total, videoId);
        }
    }

    private String resolvePlayUrl() throws IOException {
        // A null URL becomes an IOException, so download ends in the error path.
        String url = VideoInfo.playUrlOf(videoId);
        if (url == null) {
            throw new IOException("no video info for " + videoId);
        }
        return url;
    }
}
