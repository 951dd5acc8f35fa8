/*
 * Checks shared widgets and utilities: the recycler controller's redraw and scroll, click routing
 * in the view holder, the popup's delayed dismiss, the network helpers, and covers made from
 * downloaded videos. Timing is driven with idleFor on the main looper, so every delay is measured
 * in looper time, not wall time. The cover test writes a finished row and a dummy video file and
 * registers a frame for that file with the media metadata shadow before asking for a cover.
 */
package com.tellenix.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblelio.mediaplayer.util.NetworkUtils;
import com.oblelio.mediaplayer.widget.BasePopupWindow;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.mvp.model.ListBean;
import com.tellenix.mvp.viewcontroler.recycler.RecyclerViewController;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.fragment.ListFragment;
import com.tellenix.ui.listener.AdapterEventListener;
import com.tellenix.ui.viewholder.base.BaseClickViewHolder;
import com.tellenix.video.cache.VideoFiles;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoDownloadInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library parts behave as their comments say. */
public class LibraryPartsTest extends AppTest {

    private static void idleFor(long millis) {
        // Advances the main looper's clock by the given time and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void recyclerControllerRedrawsTheBoundListOnlyAfterBindAdapter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListBean bean = new ListBean(ListBean.CLASS_MAP);
        RecyclerViewController controller = new RecyclerViewController(new ListFragment(), activity.getLayoutInflater(), 0);
        RecyclerView view = (RecyclerView) controller.getView();
        activity.setContentView(view);
        // These calls come before any adapter is bound and must not throw.
        controller.refresh(bean);
        controller.refreshAndScroll(bean);
        controller.setupLayout(bean);
        controller.bindAdapter(bean);
        idleFor(100);
        bean.getItems().addAll(bean.load());
        idleFor(100);
        // Growing the bound list by itself redraws nothing: the view still has no children.
        assertEquals(0, view.getChildCount());
        controller.refresh(new ListBean(ListBean.BOOKS)); // the argument is not read: the bound list is redrawn
        idleFor(100);
        assertTrue(view.getChildCount() > 0);
        // refreshAndScroll takes null as well, and within 2 seconds of looper time the list has
        // scrolled down.
        controller.refreshAndScroll(null);
        idleFor(2000);
        assertTrue(view.computeVerticalScrollOffset() > 0);
    }

    @Test
    public void clickGoesToTheEventListenerFirstThenToTheHolder() {
        final List<String> calls = new ArrayList<>();
        // One-element array so the anonymous listener can read a flag the test changes later.
        final boolean[] consume = {true};
        BaseClickViewHolder<String> holder = new BaseClickViewHolder<String>(new View(context)) {
            public void onItemClicked() { calls.add("holder"); }
            public boolean onLongClicked() { calls.add("holder long"); return true; }
            public void onHiddenChanged(boolean hidden) { }
            public void onSelectedChanged(boolean selected) { }
        };
        holder.setEventListener(new AdapterEventListener() {
            public boolean onItemClick(int position, int viewType) { calls.add("listener"); return consume[0]; }
            public boolean onItemLongClick(int position, int viewType) { calls.add("listener long"); return consume[0]; }
        });
        // While the listener consumes, the holder never receives the click or the long click.
        holder.itemView.performClick();
        assertTrue(holder.itemView.performLongClick());
        consume[0] = false;
        // Once the listener declines, each event goes on to the holder after it, and
        // performLongClick still reports handled.
        holder.itemView.performClick();
        assertTrue(holder.itemView.performLongClick());
        assertEquals(Arrays.asList("listener", "listener long", "listener", "holder", "listener long", "holder long"), calls);
    }

    static class Popup extends BasePopupWindow {
        Popup(Context context) {
            super(context);
        }

        protected View createContentView() {
            return new TextView(getContext());
        }

        void cancel() {
            // Exposes the protected cancelDismiss to the test.
            cancelDismiss();
        }
    }

    @Test
    public void popupDismissesAfterTheLatestDelayUnlessCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = activity.getWindow().getDecorView();
        Popup popup = new Popup(activity);
        // With a 1000 ms delay, the second schedule at 600 ms moves the dismiss to 1600 ms, so the
        // popup still shows at 1500 and is gone at 1600.
        popup.setDismissDelay(1000).showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popup.scheduleDismiss();
        idleFor(600);
        popup.scheduleDismiss(); // restarts the delay
        idleFor(900);
        assertTrue(popup.isShowing());
        idleFor(100);
        assertFalse(popup.isShowing());

        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popup.scheduleDismiss();
        // A cancelled schedule leaves the popup showing even 2 seconds later.
        popup.cancel();
        idleFor(2000);
        assertTrue(popup.isShowing());
    }

    @Test
    public void networkUtilsTellAvailableFromConnectedAndWifiFromMobile() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A wifi network that is still connecting counts as available and as wifi for these
        // helpers, yet isAnyNetworkConnected reports false.
        NetworkInfo connecting = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING);
        network(false, false);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connecting);
        shadowOf(cm).setActiveNetworkInfo(connecting);
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        assertFalse(NetworkUtils.isAnyNetworkConnected(context));
        assertTrue(NetworkUtils.isWifiConnected(context));
        assertEquals(NetworkUtils.NETWORK_WIFI, NetworkUtils.getNetworkType(context));

        // With both wifi and mobile up, the network type is wifi.
        network(true, true);
        assertTrue(NetworkUtils.isMobileConnected(context));
        assertEquals(NetworkUtils.NETWORK_WIFI, NetworkUtils.getNetworkType(context));
        network(false, true);
        assertFalse(NetworkUtils.isWifiConnected(context));
        assertTrue(NetworkUtils.isAnyNetworkConnected(context));
        assertEquals(NetworkUtils.NETWORK_MOBILE, NetworkUtils.getNetworkType(context));
        // With nothing up, the network is not available and the type is NETWORK_NONE.
        network(false, false);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        assertEquals(NetworkUtils.NETWORK_NONE, NetworkUtils.getNetworkType(context));
    }

    /**
     * Inserts a finished row, writes 1 KiB of zeros at its video path and registers an 8 by 8
     * frame for that path at the given time in microseconds.
     */
    private static VideoDownloadInfo finishedDownload(String id, long frameAtUs) throws Exception {
        VideoDownloadInfo info = new VideoDownloadInfo(id, "cover " + id);
        info.setDownloadStatus(DownloadStatus.Finished);
        VideoDBManager.getInstance().insertDownloadInfo(info);
        String path = VideoFiles.getVideoFilePath(info.getTitle());
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[1024]);
        out.close();
        ShadowMediaMetadataRetriever.addFrame(path, frameAtUs, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return info;
    }

    @Test
    public void coverIsMadeFromTheFrameOneSecondInAndStored() throws Exception {
        // A frame at 1000000 microseconds, one second in.
        final VideoDownloadInfo info = finishedDownload("cover-1", 1000000);
        info.downloadImageUrlAgaing(); // through TaskExecutor's pool
        // The cover is made off the main thread, so the wait ends only when the row's image url
        // has been set.
        waitFor(() -> !TextUtils.isEmpty(VideoDBManager.getInstance().getDownloadInfo("cover-1").getImgUrl()));
        String cover = VideoFiles.getCoverPath(info.getTitle());
        assertEquals(cover, VideoDBManager.getInstance().getDownloadInfo("cover-1").getImgUrl());
        assertTrue(new File(cover).length() > 0);

        finishedDownload("cover-2", 3000000); // no frame one second in: no cover
        ImageView view = new ImageView(context);
        // With no frame one second in, after 10 ms of looper time the view has no drawable and the
        // row still has no image url.
        VideoFiles.loadCover(view, "cover-2");
        idleFor(10);
        assertNull(view.getDrawable());
        assertTrue(TextUtils.isEmpty(VideoDBManager.getInstance().getDownloadInfo("cover-2").getImgUrl()));
    }
}
