/*
 * Fills the download popup's chapter and video list with rows whose taps start, pause, resume or
 * retry downloads. Each child row is a VideoSelectDownloadChildrenViewHolder, reused through the
 * convertView tag and registered as a queue listener through the base class. It is bound with the
 * video and that video's stored download record. A tap goes to the shared click listener, which
 * checks the download right, maps the record's status to a task action and sends that action to
 * VideoDownloadService.
 */
package com.tellenix.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.tellenix.bean.VideoDetail;
import com.tellenix.service.VideoDownloadService;
import com.tellenix.ui.viewholder.VideoSelectDownloadChildrenViewHolder;
import com.tellenix.util.ToastUtil;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.download.VideoActions.TaskAction;
import com.tellenix.video.model.VideoDownloadInfo;

/**
 * 下载弹窗的列表：章节为组，视频为子条目。
 */
public class VideoDownloadAdapter extends ChapterVideoAdapter {

    public interface OnVideoItemClickListener {
        void onItemClick(ImageView statusView, VideoDetail.VideoCategory.ChaptersBean.VideoItemBean videoItem,
                         @Nullable VideoDownloadInfo downloadInfo);
    }

    /**
     * Picks the download action from the row's current state and hands it to the download service.
     */
    private final OnVideoItemClickListener itemClickListener = new OnVideoItemClickListener() {
        @Override
        public void onItemClick(ImageView statusView, VideoDetail.VideoCategory.ChaptersBean.VideoItemBean videoItem,
                                @Nullable VideoDownloadInfo downloadInfo) {
            // Checked first, so a user without the right gets a toast and no service call,
            // whatever state the row is in.
            if (!videoItem.haveDownloadRole()) {
                ToastUtil.show("没有下载权限", Toast.LENGTH_SHORT);
                return;
            }
            // With no record the video has never been queued, so the default is a fresh download;
            // e.g. Paused yields Resume, Waiting or Downloading yields Pause, Error yields
            // ErrorRetry, and any status not listed keeps Download.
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
                        // A finished video needs no action, so the toast replaces the service
                        // call.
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
        super(context);
        setVideoDetail(videoDetail);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        VideoSelectDownloadChildrenViewHolder holder;
        if (convertView == null) {
            holder = new VideoSelectDownloadChildrenViewHolder(context).setItemClickListener(itemClickListener);
            convertView = holder.getItemView();
            convertView.setTag(holder);
        } else {
            holder = (VideoSelectDownloadChildrenViewHolder) convertView.getTag();
        }
        // Called on every bind; the base class's set keeps a recycled holder from being registered
        // twice.
        listenToQueue(parent, holder);
        VideoDetail.VideoCategory.ChaptersBean.VideoItemBean video = getChild(groupPosition, childPosition);
        // The record is read from the download database on each bind by the video's polyv id; it
        // is null when the video has no record.
        holder.setData(isLastChild, false, video, VideoDBManager.getInstance().getDownloadInfo(video.getPolyvId()));
        holder.bind();
        return convertView;
    }
}
