/*
 * Binds one chapter card on a course map: its title, a status icon, an audition marker, and a
 * progress bar whose percentage label slides to the end of the filled part. setData must be called
 * before bindData, onClick or any helper, because every path reads the chapter and videoDetail
 * fields. bindData chooses icons by whether the course is VIP and whether a class or chapter lock
 * applies, then animates the watch progress counted from the local play records. On a VIP card, a
 * click is refused with a toast while any lock applies; otherwise the status icon opens extracted
 * questions and any other view starts playback. The class never registers itself as a click
 * listener; ClassMapBaseViewHolder does that.
 */
package com.tellenix.ui.viewholder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tellenix.bean.ClassMapBean;
import com.tellenix.bean.VideoDetail;
import com.tellenix.bean.doorbell.MediaPlayDoorBell;
import com.tellenix.bean.doorbell.topic.ExtractModeDoorBell;
import com.tellenix.bean.doorbell.topic.ExtractModeReviewDoorBell;
import com.tellenix.bean.doorbell.topic.HasChapterTopicDoorBell;
import com.tellenix.enumerate.PageSet;
import com.tellenix.enumerate.TopicMode;
import com.tellenix.mvp.presenter.activity.MediaPlayActivity;
import com.tellenix.mvp.presenter.activity.Topic3Activity;
import com.tellenix.util.CollectionUtils;
import com.tellenix.util.ToastUtil;
import com.tellenix.util.tools.KeyboardUtils;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoPlayInfoBean;
import com.sytatia.escode.R;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 地图课件卡片
 */
class BaseMapViewHolder extends BaseViewHolder implements View.OnClickListener {

    @Bind(R.id.rl_video)
    RelativeLayout rlVideo;
    @Bind(R.id.tv_video_title)
    TextView tvVideoTitle;
    @Bind(R.id.iv_video_status)
    ImageView ivVideoStatus;
    @Bind(R.id.iv_audition)
    ImageView ivAudition;
    /**
     * The watch percentage is held in the bar's secondary progress, not its primary progress, and
     * animateProgress compares against that value.
     */
    @Bind(R.id.progress_video)
    public ProgressBar progressVideo;
    @Bind(R.id.tv_progress)
    public TextView tvProgress;

    /**
     * Package-private so the subclass can read the test score after binding; set only through
     * setData.
     */
    ClassMapBean.MapVideoDetail.ChapterBean chapter;
    private ClassMapBean.MapVideoDetail videoDetail;

    BaseMapViewHolder(final View view) {
        super(view);
        // Fills every @Bind view, so it must run before any view is touched.
        ButterKnife.bind(this, view);
    }

    /**
     * 以动画展示课程进度
     *
     * @param currentProgress 课程进度 0--100;
     */
    private void animateProgress(final int currentProgress) {
        // Does nothing when the bar already shows this value, so rebinding an unchanged chapter
        // neither restarts the animation nor moves the label.
        if (progressVideo.getSecondaryProgress() != currentProgress) {
            // Captured before the bar is changed below, so the counting animator starts from the
            // old value.
            final int beforeProgress = progressVideo.getSecondaryProgress();
            int barWidth = progressVideo.getWidth();
            // Any value above 0 gets the highlighted label style; 0 gets the gray style.
            if (currentProgress > 0) {
                tvProgress.setBackgroundResource(R.drawable.bg_map_progress);
                tvProgress.setTextColor(context.getResources().getColor(com.oblelio.ccvideo.R.color.white));
            } else {
                tvProgress.setBackgroundResource(R.drawable.bg_map_gray);
                tvProgress.setTextColor(context.getResources().getColor(R.color.gray));
            }
            // Target translation centres the label over the end of the filled part. Integer math
            // truncates: a 400 px bar at 30 gives 400 * 30 / 100 = 120 px, plus the bar's x, minus
            // the label's layout left and half its width.
            float targetTranslationX = barWidth * currentProgress / 100 + progressVideo.getX() - tvProgress.getLeft() - tvProgress.getWidth() / 2;
            // Starts from the label's current translation, so a label that has already moved keeps
            // going from where it is.
            final ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(tvProgress, "translationX", tvProgress.getTranslationX(), targetTranslationX);

            slideAnimator.setDuration(800);
            slideAnimator.start();
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the slide ends, the text is pinned to the final percentage, which
                    // matches the counter's last step.
                    tvProgress.setText(currentProgress + "%");
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Runs beside the slide for the same 800 ms and steps the label text and the bar
            // together at a linear rate; going from 20 to 50 shows 20%, then rising values, then
            // 50%.
            final ValueAnimator animator = ValueAnimator.ofInt(beforeProgress, currentProgress);
            animator.setDuration(800);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    tvProgress.setText(String.valueOf(value) + "%");
                    progressVideo.setSecondaryProgress(value);
                }
            });
            // The bar takes the target value right away; once the animator starts, its updates
            // step the value from beforeProgress up to currentProgress.
            progressVideo.setSecondaryProgress(currentProgress);
            animator.start();
        }
    }


    /**
     * 更新 测试进度
     */
    private void updateStatusIcon() {
        // With no test id the icon is "good". With a test id, a score strictly between 0 and 60
        // shows "not pass", and any other score shows "pass", 0 included; for example 45 gives not
        // pass and 0 gives pass.
        final double testScore = chapter.getTestScore();
        if (TextUtils.isEmpty(chapter.getTestId())) {
            ivVideoStatus.setImageResource(R.drawable.ic_map_good);
        } else {
            if (testScore > 0 && testScore < 60) {
                ivVideoStatus.setImageResource(R.drawable.ic_map_not_pass);
            } else {
                ivVideoStatus.setImageResource(R.drawable.ic_map_pass);
            }
        }
    }

    /**
     * 设置进度为0
     */
    private void resetProgress() {
        // Also empties the bar, so the animateProgress call at the end of bindData compares the
        // watch progress against 0.
        tvProgress.setText("0%");
        ivAudition.setImageResource(R.drawable.transparent);
        progressVideo.setSecondaryProgress(0);
        ivVideoStatus.setImageResource(R.drawable.ic_map_not_join);
    }

    /**
     * 更新 continue status
     */
    private void updateContinueStatus() {
        // Any watched share above 0 shows the continue icon; 0 clears the icon.
        final int watchProgress = getWatchProgress();
        if (watchProgress > 0) {
            ivVideoStatus.setImageResource(R.drawable.ic_map_class_continue);
        } else {
            ivVideoStatus.setImageResource(R.drawable.transparent);
        }
    }

    @Override
    public void bindData() {
        // Computed before the branches so that every branch, locked cards included, ends in
        // animateProgress; after resetProgress a locked chapter with watched videos animates up
        // from 0.
        int watchProgress = getWatchProgress();
        if (videoDetail.isVip()) {
            // The chapter lock is checked before the class lock. The chapter-lock branch leaves
            // the title colour as it was.
            if (chapter.checkChapterHasLock()) {
                resetProgress();
                ivVideoStatus.setImageResource(R.drawable.ic_map_not_join);
            } else if (videoDetail.checkClassHasLock()) {
                resetProgress();
                tvVideoTitle.setTextColor(context.getResources().getColor(R.color.textColorGray));
            } else {
                // The continue icon is set after the test icon, so any watch progress above 0
                // replaces the pass or fail icon.
                updateStatusIcon();
                updateContinueStatus();
                tvVideoTitle.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
            }
        } else {
            ivVideoStatus.setImageResource(R.drawable.ic_map_good);
            ivAudition.setImageResource(R.drawable.ic_map_audition);
            // Here the order is reversed, so the test icon set by updateStatusIcon wins over the
            // continue icon and the "good" icon set above.
            updateContinueStatus();
            updateStatusIcon();
        }
        animateProgress(watchProgress);
        tvVideoTitle.setText(chapter.getCharpterName());
    }

    /**
     * Stores the references only; call bindData afterwards to refresh the views.
     */
    public void setData(ClassMapBean.MapVideoDetail.ChapterBean data, ClassMapBean.MapVideoDetail video) {
        this.chapter = data;
        this.videoDetail = video;
    }

    /**
     * 开始播放
     */
    void startMediaPlay() {
        MediaPlayDoorBell mediaPlayDoorBell = new MediaPlayDoorBell();
        // Builds a request for online playback, using the class id as a string for the price id,
        // along with the price, product name and whether the course can be bought on the phone.
        mediaPlayDoorBell.setLocalPlay(false).setPriceId("" + videoDetail.getClassId())
                .setPrice(videoDetail.getDetail().getPrice()).setProduceName(videoDetail.getParentName()).setCouldBuyOnPhone(videoDetail.getDetail().isGoumai());
        // The cast requires that the holder's context is an Activity.
        MediaPlayActivity.start((Activity) context, mediaPlayDoorBell);
    }

    /**
     * 获得观看进度
     *
     * @return 单位百分比
     */
    public int getWatchProgress() {
        List<VideoDetail.VideoCategory.ChaptersBean.VideoItemBean> videos = chapter.getVideos();
        // Play records for this chapter are looked up by the chapter id as a string.
        ConcurrentHashMap<String, VideoPlayInfoBean> infos = VideoDBManager.getInstance().getVideoPlayInfosByChapterId(String.valueOf(chapter.getCharpterId()));
        Collection<VideoPlayInfoBean> values = infos.values();
        int count = 0;
        // When the chapter has no videos or there are no records, the count stays 0.
        if (!CollectionUtils.isEmpty(videos) && infos.size() != 0) {
            for (VideoPlayInfoBean infoBean : values) {
                // A record counts as watched when its furthest position is past 80% of its
                // duration; records with a duration of 0 are skipped.
                if (infoBean.getDuration() != 0 && (infoBean.getMaxPosition() * 1.0f / infoBean.getDuration() > 0.8)) {
                    count++;
                }
            }
        }
        // Divides the watched records by the chapter's video count, and the cast truncates: 3
        // watched of 5 gives 60, and 1 of 3 gives 33.
        return (int) (count * 1.0f / videos.size() * 100);
    }

    /**
     * 当前是否已经被锁住， 如果是展示尚未解锁
     */
    boolean hasLock() {
        // Checks the class lock before the chapter lock, the opposite order to bindData and
        // onClick. Each lock shows its own toast and returns true.
        boolean hasLock = false;
        if (videoDetail.checkClassHasLock()) {
            hasLock = true;
            ToastUtil.show("当前课程已经被锁住了", Toast.LENGTH_SHORT);
        } else if (chapter.checkChapterHasLock()) {
            hasLock = true;
            ToastUtil.show(" current class is lock ", Toast.LENGTH_SHORT);
        }
        return hasLock;
    }

    /**
     * 打开章题
     */
    void openChapterTopic() {
        // The corresponding chapter id must parse as an int, otherwise Integer.parseInt throws
        // NumberFormatException. The topic opens in practice mode from the course-map page.
        final HasChapterTopicDoorBell doorBell = new HasChapterTopicDoorBell(Integer.parseInt(chapter.getCorrChapterId()), chapter.getCharpterName(), null, PageSet.CourseMap, TopicMode.Practice);
        Topic3Activity.start((Activity) context, doorBell);
        KeyboardUtils.hideSoftKeyboard((Activity) context);
    }

    /**
     * 打开抽题
     */
    void openExtractTopic() {
        ExtractModeDoorBell extractModeDoorBell;
        // With no test id, a new extraction starts, keyed by the corresponding chapter id;
        // otherwise the existing test opens for review, keyed by the test id.
        if (TextUtils.isEmpty(chapter.getTestId())) {
            // 还没抽过题
            extractModeDoorBell = new ExtractModeDoorBell(chapter.getCorrChapterId(), chapter.getCharpterName(), null, null);
        } else {
            // 已经抽过题了
            extractModeDoorBell = new ExtractModeReviewDoorBell(chapter.getTestId(), chapter.getCharpterName(), null, null);
        }
        Topic3Activity.start((Activity) context, extractModeDoorBell);
    }

    @Override
    public void onClick(View v) {
        // Only VIP courses are gated, with the chapter lock reported first; a non-VIP card always
        // goes on to the action.
        if (videoDetail.isVip()) {
            if (chapter.checkChapterHasLock()) {
                ToastUtil.show("当前课程存在章节锁，请解锁上一章节内容", Toast.LENGTH_SHORT);
                return;
            } else if (videoDetail.checkClassHasLock()) {
                ToastUtil.show("当前课程存在课程锁，请解锁上一章节内容", Toast.LENGTH_SHORT);
                return;
            }
        }
        // The status icon opens extracted questions; the card root and the video row start
        // playback.
        if (v.getId() == R.id.iv_video_status) {
            openExtractTopic();
        } else {
            startMediaPlay();
        }
    }
}
