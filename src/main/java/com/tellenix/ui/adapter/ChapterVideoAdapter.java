/*
 * Flattens a course's categories into one list of chapters and backs an ExpandableListView with
 * it: chapters are the groups, their videos the children, and getChildView is left to subclasses.
 * Subclasses register each child row with the shared VideoDownloadManager through listenToQueue.
 * The adapter keeps the registered rows in a set and unregisters all of them when the list view
 * detaches from its window, so rows stop receiving queue events once their page or popup is gone.
 */
package com.tellenix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tellenix.bean.VideoDetail;
import com.tellenix.video.download.VideoDownloadManager;
import com.tellenix.video.listener.DownloadQueueListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 课程的章节为组、视频为子条目的列表；子条目的样子由子类决定。
 */
public abstract class ChapterVideoAdapter extends BaseExpandableListAdapter {

    protected final Context context;
    /**
     * Chapters of all categories, in category order and then chapter order; group positions index
     * straight into this list.
     */
    private final List<VideoDetail.VideoCategory.ChaptersBean> chapters = new ArrayList<>();
    /**
     * Rows currently registered with the download manager; a set, so a recycled row seen again is
     * not registered twice.
     */
    private final Set<DownloadQueueListener> rows = new HashSet<>();
    /**
     * Set once the detach listener is attached, so later calls add no second listener to the list
     * view.
     */
    private boolean watchingList;

    public ChapterVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the chapters of every category of the course.
     */
    public void setVideoDetail(VideoDetail videoDetail) {
        // Cleared first so a second call replaces the groups instead of appending; e.g. categories
        // with 2 and 3 chapters give groups 0 to 4.
        chapters.clear();
        for (VideoDetail.VideoCategory category : videoDetail.getVideos()) {
            chapters.addAll(category.getChapters());
        }
        notifyDataSetChanged();
    }

    /**
     * The row listens to the download queue until the list leaves its window (the page or the
     * popup goes).
     */
    protected void listenToQueue(View list, DownloadQueueListener row) {
        if (!watchingList) {
            watchingList = true;
            list.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    for (DownloadQueueListener listener : rows) {
                        VideoDownloadManager.getInstance().removeListener(listener);
                    }
                    rows.clear();
                }
            });
        }
        // add returns false for a row already in the set, which happens on every rebind of a
        // recycled convertView, so the manager gets each row once.
        if (rows.add(row)) {
            VideoDownloadManager.getInstance().addListener(row);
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

    /**
     * Ids are only positions, and child ids repeat across groups, so they are reported as not
     * stable.
     */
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
