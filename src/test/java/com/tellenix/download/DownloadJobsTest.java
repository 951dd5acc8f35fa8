/*
 * Drives the download feature through its three entry points as a user would reach them: the
 * service started by intent, the popup opened from the media player, and the download manager
 * screen. Each test seeds rows with stored or builds beans with video. It then calls deliver
 * inside waitFor, so started intents reach a live service and stop requests destroy it between
 * checks. Results are read from the download table through status, from the notification manager
 * through notice and notifications, and from the resource ids and texts on the views.
 */
package com.tellenix.download;

import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.widget.*;

import com.sytatia.escode.R;
import com.tellenix.bean.VideoInfo;
import com.tellenix.bean.doorbell.MediaPlayDoorBell;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.mvp.presenter.activity.MediaPlayActivity;
import com.tellenix.service.VideoDownloadService;
import com.tellenix.ui.activity.*;
import com.tellenix.video.cache.*;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.download.VideoActions.TaskAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The download popup, the download service and the download manager, each started as the user starts it. */
public class DownloadJobsTest extends DownloadTestBase {

    @Test
    public void serviceDownloadsEncryptsRecordsNotifiesAndCancels() throws Exception {
        // The call only records a started-service intent; the download begins when deliver, inside
        // waitStatus, hands that intent to a service.
        assertTrue(VideoDownloadService.startTaskAction(context, video("v1001a", "规划的概念"), TaskAction.Download));
        waitStatus("v1001a", DownloadStatus.Finished);
        // The path is looked up by title, not id, and the finished file is checked for encryption
        // in place there.
        File file = new File(VideoFiles.getVideoFilePath("规划的概念"));
        // with nothing left to run the service stops; the completion notice stays until it is tapped
        waitFor(() -> {
            deliver();
            // All three must hold in the same pass: the file is encrypted, exactly one
            // notification remains and it carries the completion title, and deliver has destroyed
            // a service that stopped itself, leaving it in stopped.
            return MediaEncryptor.isEncrypted(file) && notice().equals("缓存完成") && stopped != null;
        });
        // Finishing also leaves an entry keyed by the video id in the DownloadInfos preferences,
        // apart from the table row.
        assertTrue(context.getSharedPreferences("DownloadInfos", Context.MODE_PRIVATE).contains("v1001a"));
        Notification done = notifications().get(0);
        // The shadow exposes the intent saved inside the notice's PendingIntent, which must open
        // the download manager screen.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(VideoDownloadActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The cancel carries a new bean built from the same id and title, not the object used for
        // the download.
        VideoDownloadService.startTaskAction(context, video("v1001a", "规划的概念"), TaskAction.Cancel);
        waitFor(() -> {
            deliver();
            return status("v1001a") == null && !file.exists(); // the row goes first, then the file
        });
    }

    /**
     * Content view of the popup opened in the popup test; row() lays it out before reading
     * children.
     */
    ExpandableListView popup;

    /** 1 规划的概念, 2 规划的内容, 4 岗位分析的方法, 5 岗位说明书 (no download role); 0 and 3 are chapters. */
    View row(int position) {
        // Layout runs on every call, so the child views reflect the latest adapter state, for
        // example after stored() changes a row's status.
        layout(popup);
        return popup.getChildAt(position);
    }

    /**
     * Returns the resource id the status icon's drawable was created from, so states are compared
     * by resource rather than by drawable object.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Text of the standard message view in the most recent dialog, used for both network warnings.
     */
    static String message() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /**
     * Clicks a row and runs the main looper so the click's work completes. It then returns the
     * TaskAction extra of the next started service intent, or null when the tap started no
     * service, as for a dialog, a row without the download role, or a finished video.
     */
    static Object tap(View row) {
        row.performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = started();
        return intent == null ? null : intent.getSerializableExtra(TaskAction.class.getSimpleName());
    }

    @Test
    public void popupRowsShowSizeAndStateAndTapsDriveTheService() throws Exception {
        // A paused row for the second video must make that row show the resume icon when the popup
        // opens.
        stored("v1001b", "规划的内容", DownloadStatus.Paused);
        Intent intent = new Intent(context, MediaPlayActivity.class)
                .putExtra(MediaPlayDoorBell.class.getSimpleName(), new MediaPlayDoorBell().setPriceId("101"));
        MediaPlayActivity activity = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        // The activity's video detail appears later than setup, so the download button is clicked
        // only once getVideoDetail is set.
        waitFor(() -> activity.getModel().getVideoDetail() != null);
        activity.findViewById(R.id.ll_download).performClick();
        popup = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View first = row(1);
        // The size text is awaited because it may fill in after the row appears: 96000 bytes,
        // formatted by the platform Formatter for this context.
        waitFor(() -> text(first, R.id.tv_file_size).equals(Formatter.formatFileSize(context, 96000)));
        assertEquals("规划的概念", text(first, R.id.tv_centre));
        assertEquals(R.drawable.ic_download, icon(first));
        assertEquals(R.drawable.ic_resume, icon(row(2)));
        assertEquals(R.drawable.ic_download_no_permission, icon(row(5)));
        // Row 5 has no download role, so it shows the no-permission icon and a tap starts nothing.
        assertNull(tap(row(5)));

        // With neither wifi nor mobile, the tap only shows the network error dialog.
        network(false, false);
        assertNull(tap(first));
        assertEquals(context.getString(R.string.network_error), message());
        // On mobile only, the tap asks first; the positive button starts the download, which
        // deliver then runs until the row shows the finished icon.
        network(false, true);
        assertNull(tap(first));
        assertEquals(context.getString(R.string.remind_mobile_download_video), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            deliver();
            return icon(first) == R.drawable.ic_download_finish;
        });
        // A finished video's row starts nothing when tapped.
        assertNull(tap(first));

        // On wifi, each stored status of row 4 gives one icon and one action; for example, Paused
        // shows ic_resume and a tap sends Resume.
        network(true, false);
        Object[][] rules = {{DownloadStatus.Downloading, TaskAction.Pause, R.drawable.anim_download_btn_downloading},
                {DownloadStatus.Paused, TaskAction.Resume, R.drawable.ic_resume},
                {DownloadStatus.Error, TaskAction.ErrorRetry, R.drawable.ic_redownload}};
        for (Object[] rule : rules) {
            // The same id is saved on each pass, so row 4 is re-laid out to show the new status
            // before its icon and tap are checked.
            stored("v1002a", "岗位分析的方法", (DownloadStatus) rule[0]);
            assertEquals(rule[2], icon(row(4)));
            assertEquals(rule[1], tap(row(4)));
        }
    }

    @Test
    public void managerListsOpensFinishedAndDeletesSelection() throws Exception {
        // A finished row with an empty file at its path, so the delete can be seen removing the
        // file.
        stored("v1001a", "规划的概念", DownloadStatus.Finished);
        File file = new File(VideoFiles.getVideoFilePath("规划的概念"));
        new FileOutputStream(file).close();
        stored("v1001b", "规划的内容", DownloadStatus.Paused);
        service();
        VideoDownloadActivity activity = Robolectric.buildActivity(VideoDownloadActivity.class,
                VideoDownloadActivity.newIntent(context, 3)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_downloads);
        layout(list);
        assertEquals(context.getString(R.string.download_count, 2), text(activity.getWindow().getDecorView(), R.id.tv_download_count));
        // The paused video is the second child, after the finished one.
        assertEquals(context.getString(R.string.download_status_paused), text(list.getChildAt(1), R.id.tv_download_state));

        // Outside edit mode, tapping the finished row opens full-screen playback with its
        // VideoInfo under the DATA1 extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v1001a", ((VideoInfo) play.getSerializableExtra("DATA1")).getVideoId());

        // In edit mode, item clicks select rows; both are selected, and the looper runs before
        // delete is pressed.
        activity.findViewById(R.id.btn_download_edit).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_download_delete).performClick();
        // Delete shows a progress dialog at once; the wait ends only when the dialog has closed
        // and the adapter holds no rows.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> {
            deliver();
            return !progress.isShowing() && list.getAdapter().getCount() == 0;
        });
        // The toast reports 2 deletions, the table is empty and the finished file is gone from
        // disk.
        assertEquals(context.getString(R.string.download_deleted, 2), ShadowToast.getTextOfLatestToast());
        assertTrue(VideoDBManager.getInstance().getAllDownloads().isEmpty());
        assertFalse(file.exists());
    }
}
