/*
 * Draws one video row of a chapter list, with tree connector lines, the selection state, the
 * title, a "finished" download label and the video duration. A caller must call setData before
 * bind, because bind reads videoItem without a null check. The duration comes from the CCVideoBean
 * cached on videoItem. If none is cached, it is fetched through VideoInfoCache, and loadCallback
 * stores the result back on videoItem, so later binds of that item skip the fetch. Download queue
 * callbacks are filtered by polyvId. A status change redraws the row, while an info change only
 * updates downloadInfo until the next bind.
 */
package com.tellenix.ui.viewholder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tellenix.bean.VideoDetail;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.util.CommonUtils2;
import com.tellenix.video.cache.VideoInfoCache;
import com.tellenix.video.listener.DownloadQueueListener;
import com.tellenix.video.model.CCVideoBean;
import com.tellenix.video.model.VideoDownloadInfo;
import com.sytatia.escode.R;

public class VideoListFgtChildrenViewHolder extends BaseViewHolder implements DownloadQueueListener{

    /**
     * When true, bind hides the bottom connector so the tree line stops at the last child of a
     * chapter.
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
    @Bind(com.oblelio.ccvideo.R.id.tv_duration)
    TextView mTvDuration;
    @Bind(R.id.tv_status)
    TextView mTvStatus;
    @Bind(R.id.ll_video_list_item)
    View mLlVideoItem;

    @Nullable
    private VideoDownloadInfo downloadInfo;

    public VideoListFgtChildrenViewHolder(Context context) {
        super(context);
        ButterKnife.bind(this, getItemView());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_videolist_fgt_children;
    }

    /**
     * onLoaded stores the bean on whatever videoItem the holder holds at that moment, then shows
     * the duration. onStart and onFailed do nothing, so a failed load leaves the loading text in
     * place.
     */
    VideoInfoCache.LoadCallback loadCallback = new VideoInfoCache.LoadCallback() {
        @Override
        public void onStart(String polyvId) {

        }

        @Override
        public void onLoaded(CCVideoBean ccVideoBean, String polyvId) {

            videoItem.setCCVideoInfo(ccVideoBean);
            showDuration(ccVideoBean);

        }

        @Override
        public void onFailed(String polyvId) {

        }
    };

    private void showDuration(CCVideoBean ccVideoBean) {

        // Guards the label before writing, since the callback can arrive at any time after the
        // request.
        if (mTvDuration != null) {
            String duration = CommonUtils2.formatDuration(ccVideoBean.getDuration());
            mTvDuration.setText(duration);
        }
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
        mTvDuration.setSelected(selected);
        mTvStatus.setSelected(selected);

        mTvCentre.setText(videoItem.getTitle());

        if(downloadInfo != null) {
            // Only the Finished status produces a label. Every other status writes null, so a
            // label left over from an earlier item bound to this recycled holder is cleared.
            String status = null;
            DownloadStatus downloadStatus = downloadInfo.getDownloadStatus();
            if (downloadStatus == DownloadStatus.Finished) {
                status = context.getString(DownloadStatus.Finished.getStrRes());
            }else {
                status = null;
            }
            mTvStatus.setText(status);
        }else {
            // No download info means no label, and the text is cleared for the same recycling
            // reason.
            mTvStatus.setText(null);
        }

        CCVideoBean ccVideoInfo = videoItem.getCCVideoInfo();
        // A missing bean shows the loading string first, then asks the cache using the item's
        // polyvId. The label view is passed along with the request.
        if (ccVideoInfo == null) {
            mTvDuration.setText(R.string.string_loading);
            VideoInfoCache.getInstance(context).load(mTvDuration, videoItem.getPolyvId(), loadCallback);

        } else {
            showDuration(ccVideoInfo);
        }
    }

    /**
     * Only stores the values and redraws nothing, so call bind afterwards. downloadInfo may be
     * null when the video has no download record.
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
        // Ignores events for other videos. TextUtils.equals also treats two null ids as equal.
        if(videoItem == null || !TextUtils.equals(videoItem.getPolyvId(), polyvId)) {
            return;
        }
        downloadInfo = videoDownloadInfo;
        // Redraws the whole row, which refreshes the status label; the duration is re-requested
        // only if no bean is cached yet.
        bind();
    }

    @Override
    public void onDownloadInfoChanged(String polyvId, VideoDownloadInfo videoDownloadInfo) {
        if(videoItem == null || !TextUtils.equals(videoItem.getPolyvId(), polyvId)) {
            return;
        }
        // Does not redraw; the new info appears at the next bind.
        downloadInfo = videoDownloadInfo;
    }
}
