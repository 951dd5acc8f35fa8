/*
 * Draws one video row in the download picker popup, with connector lines, title, a status icon and
 * the file size. bind needs setData first. It picks the icon from the download permission and then
 * the download status, and requests video info on every call to fill the file size. A row click
 * hands the status icon view, the item and the current download info to the listener set through
 * setItemClickListener. The download queue callbacks work as in the chapter list row: a status
 * change rebinds, while an info change only stores the new info.
 */
package com.tellenix.ui.viewholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tellenix.bean.VideoDetail;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.ui.adapter.VideoDownloadAdapter;
import com.tellenix.util.CollectionUtils;
import com.tellenix.video.cache.VideoInfoCache;
import com.tellenix.video.listener.DownloadQueueListener;
import com.tellenix.video.model.CCVideoBean;
import com.tellenix.video.model.VideoDownloadInfo;
import com.sytatia.escode.R;

import java.util.List;

/**
 * 下载弹窗中的视频条目
 */
public class VideoSelectDownloadChildrenViewHolder extends BaseViewHolder implements DownloadQueueListener{

    /**
     * When true, bind hides the bottom connector on the last row of a chapter.
     */
    private boolean lastChild;

    private boolean selected;

    private VideoDetail.VideoCategory.ChaptersBean.VideoItemBean videoItem;

    @Bind(R.id.tb_left_top)
    ImageView mTbLeftTop;
    @Bind(R.id.tb_left_center)
    ImageView mTbLeftCenter;
    @Bind(R.id.tb_left_bottom)
    ImageView mTbLeftBottom;
    @Bind(R.id.tv_centre)
    TextView mTvCentre;
    @Bind(R.id.tv_file_size)
    TextView mTvFileSize;
    @Bind(R.id.iv_status)
    ImageView mIvStatus;
    @Bind(R.id.ll_video_list_item)
    View mLlVideoItem;

    @Nullable
    private VideoDownloadInfo downloadInfo;

    /**
     * May stay null, in which case row clicks do nothing.
     */
    private VideoDownloadAdapter.OnVideoItemClickListener itemClickListener;

    public VideoSelectDownloadChildrenViewHolder(Context context) {
        super(context);
        ButterKnife.bind(this, getItemView());
        // Registered once per holder; the click reads videoItem and downloadInfo at click time, so
        // it always uses the latest setData or queue update.
        mLlVideoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // downloadInfo may be null here when the video has never been queued.
                    itemClickListener.onItemClick(mIvStatus, videoItem, downloadInfo);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_videodownload_popup_children;
    }

    /**
     * Fills the file size. Unlike the chapter list holder, it does not cache the bean on
     * videoItem, so each bind issues a new request.
     */
    VideoInfoCache.LoadCallback loadCallback = new VideoInfoCache.LoadCallback() {
        @Override
        public void onStart(String polyvId) {

        }

        @Override
        public void onLoaded(CCVideoBean ccVideoBean, String polyvId) {
            // Stops if the label was never bound.
            if (mTvFileSize == null) {
                return;
            }
            // 获取清晰度列表
            List<CCVideoBean.Definition> definitionList = ccVideoBean.getDefinition();
            // With no definitions the label keeps the loading text.
            if (CollectionUtils.isEmpty(definitionList)) {
                return;
            }
            try {
                // Uses the second-to-last definition. With 3 definitions this reads index 1. With
                // a single definition it reads that one.
                int appropriateIndex = Math.max(0, definitionList.size() - 2);
                CCVideoBean.Definition appropriateDefinition = definitionList.get(appropriateIndex);
                // formatFileSize turns the byte count into a locale-formatted, human-readable size
                // with units.
                String fileSize = Formatter.formatFileSize(context, appropriateDefinition.getFilesize());
                mTvFileSize.setText(fileSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(String polyvId) {

        }
    };

    /**
     * Only an AnimationDrawable is started. The instanceof test also rejects null, and any other
     * drawable is left as it is.
     */
    private void startAnimation(ImageView ivStatus) {
        Drawable drawable = ivStatus.getDrawable();
        if(drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }

    private void updateStatusIcon(VideoDownloadInfo downloadInfo) {
        // The no-permission icon wins over any download status, so a video without download rights
        // never shows progress.
        if(!videoItem.haveDownloadRole()) {
            mIvStatus.setImageResource(R.drawable.ic_download_no_permission);
        }else {
            if (downloadInfo != null) {
                showStatus(downloadInfo);
            } else {
                mIvStatus.setImageResource(R.drawable.ic_download);
            }
        }
    }

    /**
     * Downloading and Waiting use animated drawables that must be started after being set.
     * Canceled reuses the plain download icon, so a canceled video looks like one never queued. A
     * status not listed leaves the previous icon in place.
     */
    private void showStatus(VideoDownloadInfo downloadInfo) {
        switch (downloadInfo.getDownloadStatus()) {
            case Downloading:
                mIvStatus.setImageResource(R.drawable.anim_download_btn_downloading);
                startAnimation(mIvStatus);
                break;
            case Waiting:
                mIvStatus.setImageResource(R.drawable.anim_download_btn_waiting);
                startAnimation(mIvStatus);
                break;
            case Paused:
                mIvStatus.setImageResource(R.drawable.ic_resume);
                break;
            case Finished:
                mIvStatus.setImageResource(R.drawable.ic_download_finish);
                break;
            case Error:
                mIvStatus.setImageResource(R.drawable.ic_redownload);
                break;
            case Canceled:
                mIvStatus.setImageResource(R.drawable.ic_download);
                break;
        }
    }

    /**
     * Returns the holder so the call can be chained after construction.
     */
    public VideoSelectDownloadChildrenViewHolder setItemClickListener(VideoDownloadAdapter.OnVideoItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public void bind() {
        if (lastChild) {
            mTbLeftBottom.setVisibility(View.INVISIBLE);

        } else {
            mTbLeftBottom.setVisibility(View.VISIBLE);
        }
        mTbLeftCenter.setSelected(selected);

        mTvCentre.setSelected(selected);

        mTvCentre.setText(videoItem.getTitle());


        // Passes the current field, which setData or onDownloadStatusChanged may have replaced.
        updateStatusIcon(downloadInfo);

        // Resets the label before each request so a recycled row does not show the previous
        // video's size.
        mTvFileSize.setText(R.string.string_loading);


            // 获取文件大小


        VideoInfoCache.getInstance(context).load(mTvFileSize, videoItem.getPolyvId(), loadCallback);
    }

    /**
     * Only stores the values, so call bind afterwards to draw them.
     */
    public void setData(boolean lastChild, boolean selected, VideoDetail.VideoCategory.ChaptersBean.VideoItemBean videoItem,
                        @Nullable VideoDownloadInfo downloadInfo) {
        this.lastChild = lastChild;
        this.selected = selected;
        this.videoItem = videoItem;
        this.downloadInfo = downloadInfo;

    }

    @Override
    public void onDownloadStatusChanged(String polyvId, DownloadStatus status, VideoDownloadInfo videoDownloadInfo) {
        // Skips events for other videos; TextUtils.equals treats two null ids as equal.
        if(videoItem == null || !TextUtils.equals(videoItem.getPolyvId(), polyvId)) {
            return;
        }
        downloadInfo = videoDownloadInfo;

        // A full rebind also resets the file size to loading and requests it again.
        bind();
    }

    @Override
    public void onDownloadInfoChanged(String polyvId, VideoDownloadInfo videoDownloadInfo) {
        if(videoItem == null || !TextUtils.equals(videoItem.getPolyvId(), polyvId)) {
            return;
        }
        // The new info is not drawn until the next bind, but a click sends it right away.
        downloadInfo = videoDownloadInfo;
    }
}
