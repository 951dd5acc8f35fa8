/*
 * Holds two pieces of state. downloads is loaded from the database and then patched by
 * download-queue callbacks. selected is the set of video ids ticked in edit mode. The adapter and
 * row holder read both, plus editing, to draw each row. The screen registers with
 * VideoDownloadManager in onCreate and unregisters in onDestroy, so callbacks only reach a live
 * screen. A tap toggles the selection in edit mode; otherwise it opens a finished video with all
 * finished videos as the playlist, and delete hands the chosen records to VideoDeleteTask.
 */
package com.tellenix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytatia.escode.R;
import com.tellenix.bean.VideoInfo;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.util.ToastUtil;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.download.VideoDeleteTask;
import com.tellenix.video.download.VideoDownloadManager;
import com.tellenix.video.listener.DownloadQueueListener;
import com.tellenix.video.model.VideoDownloadInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * 我的缓存: every download with its state and progress (kept live through the download queue).
 * A finished one opens full screen; in edit mode a selection is deleted, unfinished ones being
 * cancelled through the download service.
 */
public class VideoDownloadActivity extends AppCompatActivity implements DownloadQueueListener {

    @Bind(R.id.tv_download_count)
    TextView countView;
    @Bind(R.id.btn_download_edit)
    Button editButton;
    @Bind(R.id.lv_downloads)
    ListView listView;
    @Bind(R.id.tv_download_empty)
    TextView emptyView;
    @Bind(R.id.btn_download_delete)
    Button deleteButton;

    private final List<VideoDownloadInfo> downloads = new ArrayList<>();
    /**
     * Keyed by video id rather than by record, so a row stays ticked after updateItem swaps in a
     * new record object.
     */
    private final Set<String> selected = new HashSet<>();
    private boolean editing;
    private final DownloadAdapter adapter = new DownloadAdapter();

    /**
     * @param which the caller's entry code (the download notification passes 3); this screen has a
     *              single view, so it is not used
     */
    public static Intent newIntent(Context context, int which) {
        return new Intent(context, VideoDownloadActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_download);
        ButterKnife.bind(this);
        setTitle(R.string.my_downloads);
        listView.setAdapter(adapter);
        // The empty view replaces the list whenever downloads is empty.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes downloads directly, since the list has no header rows.
                onDownloadClick(downloads.get(position));
            }
        });
        // Registered before the first load, so a change during loading still reaches updateItem.
        VideoDownloadManager.getInstance().addListener(this);
        refreshDownloadList();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before unbinding, so no late callback draws into views that ButterKnife has
        // released.
        VideoDownloadManager.getInstance().removeListener(this);
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * Reloads the list from the database.
     */
    public void refreshDownloadList() {
        downloads.clear();
        // Replaces the whole list; the selection ids are left as they are.
        downloads.addAll(VideoDBManager.getInstance().getAllDownloads());
        showList();
    }

    private void showList() {
        // The count covers all records, finished or not.
        countView.setText(getString(R.string.download_count, downloads.size()));
        adapter.notifyDataSetChanged();
    }

    private void onDownloadClick(VideoDownloadInfo info) {
        if (editing) {
            // remove returns false when the id was not ticked, so one tap toggles the row: ticked
            // becomes unticked and unticked becomes ticked.
            if (!selected.remove(info.getVideoId())) {
                selected.add(info.getVideoId());
            }
            adapter.notifyDataSetChanged();
        } else if (info.getDownloadStatus() == DownloadStatus.Finished) {
            ArrayList<VideoInfo> videos = new ArrayList<>();
            VideoInfo current = null;
            // Builds the playlist from the finished items in list order. For example, finished A,
            // pending B and finished C give [A, C], and tapping C makes C current.
            for (VideoDownloadInfo item : downloads) {
                if (item.getDownloadStatus() == DownloadStatus.Finished) {
                    VideoInfo video = new VideoInfo(item.getVideoId(), item.getTitle(), item.getChapterId(),
                            item.getCourseId(), item.getUnitId());
                    videos.add(video);
                    // Matched by equals, the same test indexOf uses in updateItem.
                    if (item.equals(info)) {
                        current = video;
                    }
                }
            }
            FullScreenVideoActivity.start(this, current, videos);
        }
    }

    @OnClick(R.id.btn_download_edit)
    void onEditClick() {
        setEditing(!editing);
    }

    @OnClick(R.id.btn_download_delete)
    void onDeleteClick() {
        // Collected in list order from downloads, so ticked ids whose records have left the list
        // are ignored.
        List<VideoDownloadInfo> chosen = new ArrayList<>();
        for (VideoDownloadInfo info : downloads) {
            if (selected.contains(info.getVideoId())) {
                chosen.add(info);
            }
        }
        if (chosen.isEmpty()) {
            ToastUtil.show(getString(R.string.download_select_first));
            return;
        }
        // Leaving edit mode clears selected, so this call must come after chosen is built.
        setEditing(false);
        new VideoDeleteTask(this) {
            @Override
            public void onDeleteProgress(int completeCount, int remainingCount) {
                // Each progress report shows a toast with the number deleted so far.
                ToastUtil.show(getString(R.string.download_deleted, completeCount));
            }
        }.execute(chosen.toArray(new VideoDownloadInfo[chosen.size()]));
    }

    private void setEditing(boolean editing) {
        this.editing = editing;
        // Entering or leaving edit mode always starts with no ticks.
        selected.clear();
        editButton.setText(editing ? R.string.download_edit_done : R.string.download_edit);
        deleteButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts the live record in place of the listed one; a cancelled one leaves the list.
     */
    private void updateItem(VideoDownloadInfo info) {
        // Found through VideoDownloadInfo's equals. The live record replaces the listed one only
        // when equals matches them; otherwise it is appended.
        int index = downloads.indexOf(info);
        // A cancel for a record that is not in the list is dropped, not added.
        if (info.getDownloadStatus() == DownloadStatus.Canceled) {
            if (index >= 0) {
                downloads.remove(index);
            }
        } else if (index >= 0) {
            downloads.set(index, info);
        } else {
            // A download that starts while this screen is open is appended at the end.
            downloads.add(info);
        }
        showList();
    }

    @Override
    public void onDownloadStatusChanged(String videoId, DownloadStatus status, VideoDownloadInfo info) {
        // Both callbacks go through updateItem, which changes views, so they have to arrive on the
        // UI thread.
        updateItem(info);
    }

    @Override
    public void onDownloadInfoChanged(String videoId, VideoDownloadInfo info) {
        updateItem(info);
    }

    class DownloadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return downloads.size();
        }

        @Override
        public VideoDownloadInfo getItem(int position) {
            return downloads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_download, parent, false);
                convertView.setTag(new RowHolder(convertView));
            }
            ((RowHolder) convertView.getTag()).bind(getItem(position));
            return convertView;
        }
    }

    class RowHolder {
        @Bind(R.id.cb_download_select)
        CheckBox selectBox;
        @Bind(R.id.tv_download_title)
        TextView titleView;
        @Bind(R.id.pb_download)
        ProgressBar progressBar;
        @Bind(R.id.tv_download_state)
        TextView stateView;

        RowHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bind(VideoDownloadInfo info) {
            Context context = titleView.getContext();
            boolean finished = info.getDownloadStatus() == DownloadStatus.Finished;
            // The checkbox shows only in edit mode. Its state comes from selected rather than from
            // the view, so recycled rows stay correct.
            selectBox.setVisibility(editing ? View.VISIBLE : View.GONE);
            selectBox.setChecked(selected.contains(info.getVideoId()));
            titleView.setText(info.getTitle());
            // Finished rows hide the progress bar and show the file size description; other rows
            // show the progress text.
            progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
            progressBar.setProgress(info.getProgress());
            String state = context.getString(info.getDownloadStatus().getStrRes());
            String size = finished ? info.getFielSizeDesc(context) : info.getProgressText(context);
            // The size text is appended after two spaces only when the file size is above 0. A
            // download whose size is still 0 shows just its state.
            stateView.setText(info.getFileSize() > 0 ? state + "  " + size : state);
        }
    }
}
