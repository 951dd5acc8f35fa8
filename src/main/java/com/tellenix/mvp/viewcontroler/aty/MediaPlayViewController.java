/*
 * Drives the course video page. The constructor sets the content view, binds views with
 * ButterKnife, routes five buttons' clicks to the activity and attaches the chapter list. bind
 * must be called next, because the child-click handler, refresh and the download popup all read
 * the presenter it stores. refresh loads the detail on a worker thread, then fills the list on the
 * UI thread and, the first time only, asks the activity to start the player. The player callbacks
 * then keep the list highlight, the selection and the keep-screen-on flag in step with playback.
 */
package com.tellenix.mvp.viewcontroler.aty;

import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblelio.mediaplayer.model.VideoInfo2;
import com.oblelio.mediaplayer.play.CCVideoView;
import com.oblelio.mediaplayer.widget.BasePopupWindow;
import com.sytatia.escode.R;
import com.tellenix.bean.VideoDetail;
import com.tellenix.mvp.model.MediaPlayPresenter;
import com.tellenix.mvp.presenter.activity.MediaPlayActivity;
import com.tellenix.ui.adapter.ChapterVideoAdapter;
import com.tellenix.ui.adapter.VideoDownloadAdapter;
import com.tellenix.ui.viewholder.VideoListFgtChildrenViewHolder;
import com.tellenix.util.ThreadHelper;
import com.tellenix.util.ToastUtil;
import com.tellenix.video.database.VideoDBManager;

/**
 * View of the course video page: sets the layout as the activity's content, shows the course's
 * chapters and videos, opens the player once the course is loaded, and the download popup.
 */
public class MediaPlayViewController {
    public static final String TAG = "MediaPlayViewController";

    private final MediaPlayActivity activity;
    private MediaPlayPresenter presenter;
    /**
     * Set on the first successful load, so initPlayer runs at most once however often refresh is
     * called.
     */
    private boolean playerStarted;
    /**
     * Id of the video highlighted in the list. It is written only on the UI thread in
     * onVideoChanged and read by getChildView.
     */
    private String currentVideoId;
    private final VideoListAdapter adapter;

    @Bind(R.id.cc_video_view)
    CCVideoView videoView;
    @Bind(R.id.elv_video_list)
    ExpandableListView videoList;
    @Bind(R.id.tv_mediaplay_title)
    TextView title;
    @Bind(R.id.ll_buy_btn)
    View buyButton;

    public MediaPlayViewController(MediaPlayActivity activity, @LayoutRes int layoutResId) {
        this.activity = activity;
        adapter = new VideoListAdapter();
        activity.setContentView(layoutResId);
        // Must follow setContentView, because the @Bind fields are looked up in the activity's
        // content.
        ButterKnife.bind(this, activity);
        for (int id : new int[]{R.id.iv_back, R.id.iv_share, R.id.ll_qq_consult, R.id.ll_tel_consult, R.id.ll_buy_btn}) {
            // The activity itself is the click listener for all five views.
            activity.findViewById(id).setOnClickListener(activity);
        }
        videoList.setAdapter(adapter);
        videoList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                // Reads presenter, so a tap before bind would fail. Returning true marks the click
                // as handled.
                String videoId = adapter.getChild(group, child).getPolyvId();
                MediaPlayViewController.this.activity.playVideo(presenter.getVideoInfo(videoId), true);
                return true;
            }
        });
    }

    /**
     * Loads the course; the player is set up (initPlayer) once it is there.
     */
    public void bind(MediaPlayPresenter presenter) {
        this.presenter = presenter;
        // The title comes from the door bell, so it shows before the detail has loaded.
        title.setText(presenter.getDoorBell().getProduceName());
        refresh();
    }

    public CCVideoView getPlayerView() {
        return videoView;
    }

    /**
     * Reads the course detail again (buy state, audition) and shows it.
     */
    public void refresh() {
        ThreadHelper.runInBackground(TAG, new Runnable() {
            @Override
            public void run() {
                // Blocking load, run off the UI thread. Its result is captured as final for the UI
                // runnable below.
                final boolean loaded = presenter.loadDetail();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load may finish after the user has left. Views of a finishing
                        // activity are then left untouched.
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (!loaded) {
                            ToastUtil.show(activity.getString(R.string.mp_load_failed), Toast.LENGTH_SHORT);
                            return;
                        }
                        showDetail(presenter.getVideoDetail());
                        // A later refresh only redraws the list and the buy button; the player
                        // already running is not set up again.
                        if (!playerStarted) {
                            playerStarted = true;
                            activity.initPlayer(videoView);
                        }
                    }
                });
            }
        });
    }

    private void showDetail(VideoDetail detail) {
        adapter.setVideoDetail(detail);
        // Every chapter group is expanded, so all videos are visible without taps.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            videoList.expandGroup(i);
        }
        // A VIP course hides the buy button; any other course shows it.
        buyButton.setVisibility(detail.isVip() ? View.GONE : View.VISIBLE);
    }

    /**
     * Marks the video as current in the list; may come from the player's worker thread.
     */
    public void onVideoChanged(final String videoId) {
        // Hops to the UI thread, because the adapter and list may only be touched there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentVideoId = videoId;
                // Redraws the rows, so getChildView compares each row's id against the new current
                // id.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Keeps the screen on while a video plays.
     */
    public void onPlayStateChanged(boolean playing) {
        if (playing) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Scrolls the list to a video chosen in the player or played next.
     */
    public void onVideoStarted(VideoInfo2 video) {
        // Linear scan over every chapter. Each match selects that row, and the true argument
        // expands its group. If an id appears twice, the last match wins.
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                if (adapter.getChild(group, child).getPolyvId().equals(video.getVideoId())) {
                    videoList.setSelectedChild(group, child, true);
                }
            }
        }
    }

    @OnClick(R.id.ll_download)
    void showDownloadPopup() {
        // With no detail yet (load pending or failed) there is nothing to list, so the tap does
        // nothing.
        if (presenter.getVideoDetail() != null) {
            DownloadPopup popup = new DownloadPopup();
            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // The popup is as tall as the chapter list and anchored at the bottom of the window.
            popup.setHeight(videoList.getHeight());
            // Focusable and outside-touchable, so the popup takes key focus and receives touches
            // outside its bounds.
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.showAtLocation(videoList, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The course's videos with their download state; a tap starts, pauses or resumes one.
     */
    class DownloadPopup extends BasePopupWindow {
        DownloadPopup() {
            super(activity);
        }

        @Override
        protected View createContentView() {
            ExpandableListView list = new ExpandableListView(activity);
            list.setBackgroundColor(Color.WHITE);
            // Built from the detail present when the content view is created, so each new popup
            // reflects the latest load.
            VideoDownloadAdapter downloadAdapter = new VideoDownloadAdapter(activity, presenter.getVideoDetail());
            list.setAdapter(downloadAdapter);
            for (int i = 0; i < downloadAdapter.getGroupCount(); i++) {
                list.expandGroup(i);
            }
            return list;
        }
    }

    /**
     * Chapter list adapter whose rows also show the current-video mark and each video's stored
     * download info.
     */
    class VideoListAdapter extends ChapterVideoAdapter {

        VideoListAdapter() {
            super(activity);
        }

        @Override
        public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
            VideoListFgtChildrenViewHolder holder;
            // Standard view recycling: the holder travels in the row's tag.
            if (convertView == null) {
                holder = new VideoListFgtChildrenViewHolder(activity);
                convertView = holder.getItemView();
                convertView.setTag(holder);
            } else {
                holder = (VideoListFgtChildrenViewHolder) convertView.getTag();
            }
            listenToQueue(parent, holder);
            VideoDetail.VideoCategory.ChaptersBean.VideoItemBean video = getChild(group, child);
            // Reads each row's download info from the database on the UI thread every time the row
            // is drawn.
            holder.setData(isLastChild, video.getPolyvId().equals(currentVideoId), video,
                    VideoDBManager.getInstance().getDownloadInfo(video.getPolyvId()));
            holder.bind();
            return convertView;
        }
    }
}
