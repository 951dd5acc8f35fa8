package com.tellenix.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellenix.bean.VideoDetail;
import com.tellenix.service.VideoDownloadService;
import com.tellenix.ui.viewholder.VideoSelectDownloadChildrenViewHolder;
import com.tellenix.util.ToastUtil;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.download.VideoActions.TaskAction;
import com.tellenix.video.download.VideoDownloadManager;
import com.tellenix.video.model.VideoDownloadInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载弹窗的列表：章节为组，视频为子条目。Rows listen to the download queue from their creation
 * until the list leaves its window.
 */
public class VideoDownloadAdapter extends BaseExpandableListAdapter {

    public interface OnVideoItemClickListener {
        void onItemClick(ImageView statusView, VideoDetail.VideoCategory.ChaptersBean.VideoItemBean videoItem,
                         @Nullable VideoDownloadInfo downloadInfo);
    }

    private final Context context;
    private final List<VideoDetail.VideoCategory.ChaptersBean> chapters = new ArrayList<>();
    private final Set<VideoSelectDownloadChildrenViewHolder> holders = new HashSet<>();
    private boolean watchingList;

    /**
     * Picks the download action from the row's current state and hands it to the download service.
     */
    private final OnVideoItemClickListener itemClickListener = new OnVideoItemClickListener() {
        @Override
        public void onItemClick(ImageView statusView, VideoDetail.VideoCategory.ChaptersBean.VideoItemBean videoItem,
                                @Nullable VideoDownloadInfo downloadInfo) {
            if (!videoItem.haveDownloadRole()) {
                ToastUtil.show("没有下载权限", Toast.LENGTH_SHORT);
                return;
            }
            TaskAction action = TaskAction.Download;
            if (downloadInfo != null) {
                switch (downloadInfo.getDownloadStatus()) {
                    case Downloading:
                    case Waiting:
                        action = TaskAction.Pause;
                        break;
                    case Paused:
                        action = TaskAction.Resume;
                        break;
                    case Error:
                        action = TaskAction.ErrorRetry;
                        break;
                    case Finished:
                        ToastUtil.show("已下载完成", Toast.LENGTH_SHORT);
                        return;
                    default:
                        break;
                }
            }
            VideoDownloadService.startTaskAction(context, videoItem, action);
        }
    };

    public VideoDownloadAdapter(Context context, VideoDetail videoDetail) {
        this.context = context;
        for (VideoDetail.VideoCategory category : videoDetail.getVideos()) {
            chapters.addAll(category.getChapters());
        }
    }

    @Override
    public int getGroupCount() {
        return chapters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return chapters.get(groupPosition).getVideos().size();
    }

    @Override
    public VideoDetail.VideoCategory.ChaptersBean getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public VideoDetail.VideoCategory.ChaptersBean.VideoItemBean getChild(int groupPosition, int childPosition) {
        return chapters.get(groupPosition).getVideos().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition).getCharpterName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        watchList(parent);
        VideoSelectDownloadChildrenViewHolder holder;
        if (convertView == null) {
            holder = new VideoSelectDownloadChildrenViewHolder(context).setItemClickListener(itemClickListener);
            convertView = holder.getItemView();
            convertView.setTag(holder);
        } else {
            holder = (VideoSelectDownloadChildrenViewHolder) convertView.getTag();
        }
        if (holders.add(holder)) {
            VideoDownloadManager.getInstance().addListener(holder);
        }
        VideoDetail.VideoCategory.ChaptersBean.VideoItemBean video = getChild(groupPosition, childPosition);
        holder.setData(isLastChild, false, video, VideoDBManager.getInstance().getDownloadInfo(video.getPolyvId()));
        holder.bind();
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * When the list leaves its window (the popup goes), its rows stop listening to the queue.
     */
    private void watchList(View list) {
        if (watchingList) {
            return;
        }
        watchingList = true;
        list.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                for (VideoSelectDownloadChildrenViewHolder holder : holders) {
                    VideoDownloadManager.getInstance().removeListener(holder);
                }
                holders.clear();
            }
        });
    }
}
