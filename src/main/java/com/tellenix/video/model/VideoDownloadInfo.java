/*
 * Holds one video download record: the course, chapter and unit ids, title, sizes, progress,
 * hashed user id, timestamps and status. It converts to and from JSON with Gson, and Gson skips
 * the transient fields for speed, the change flag and the exception. Status is kept twice, as an
 * int code and as a DownloadStatus enum. setDownloadStatus writes both, while setState clears the
 * enum so getDownloadStatus derives it again from the code. A volatile flag records status changes
 * until a caller clears it, and equality uses videoId alone.
 */
package com.tellenix.video.model;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.google.gson.Gson;
import com.tellenix.bean.God;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.global.EverStarApplication;
import com.tellenix.global.UserInfo;
import com.tellenix.video.download.TaskExecutor;
import com.tellenix.video.download.VideoCoverTask;

import java.io.File;
import java.util.Comparator;

/**
 * 视频下载信息
 *
 * <p>
 */
public class VideoDownloadInfo extends God implements Comparator<VideoDownloadInfo>{

    /**
     * Callback that hands back a single VideoDownloadInfo.
     */
    public interface InfoCallback{
        void onResult(VideoDownloadInfo infoResult);
    }

    /**
     * CC视频的Id
     * @see CCVideoBean
     */
    private String videoId;

    /**
     * 视频标题
     */
    private String title;


    /**
     * 视频下载的进度
     */
    private int progress;

    /**
     * 下载人员
     */
    private String downloadUserId;

    /**
     * 视频的本地保存路径信息
     */
    private String path;

    /**
     * Raw status code, kept in step with mDownloadStatus by both status setters and used to
     * rebuild the enum when it is null.
     */
    private int state;

    /**
     * 此视频当前已下载的文件大小，单位为bytes
     */
    private long currentFileSize;

    /**
     * 此视频总文件大小，单位为bytes
     */
    private long fileSize;

    /**
     * 此视频的创建时间
     */
    private long createTimeStamp;

    /**
     * Cached enum form of state; it is not transient, so Gson writes and reads it along with
     * state.
     */
    private DownloadStatus mDownloadStatus;

    /**
     * Set by every status change; markDownloadStatusHaveNotChange is the only way to clear it, and
     * volatile lets other threads see updates.
     */
    private transient volatile boolean mDownloadStatusHasChange =true;


    /**
     * 缓存图片的地址
     */
    private String imgUrl;

    /**
     * 每秒下载的大小
     */
    transient private long downloadSpeed;

    /**
     * 记录的ID
     */
    private int id;

    /**
     * 视频清晰度，未设置时为-1
     */
    private int definition;


    /**
     * 视频下载的错误重试次数
     */
    private int errorRetryTimes;


    /**
     * 视频下载的DOWNLOAD模块的出错信息，这个数据不保存到本地
     */
    transient private  DreamwinException mDreamwinException;


    /**
     * 视频时长
     */
    private long duration;

    /**
     * 更新时间
     */
    private long updateTime;

    private String unitId;

    private String chapterId;

    private String courseId;


    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // 动作
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    public VideoDownloadInfo(String videoId, String title) {
        // Fields not set here keep Java defaults: zero sizes and progress, state 0, and null ids
        // and path.
        this.videoId = videoId;
        this.title = title;
        definition = -1;
    }

    private VideoDownloadInfo(String videoId, String title, long updateTime){
        this.videoId = videoId;
        this.title = title;
        // The private constructor exists so that create can stamp updateTime when the record is
        // built.
        definition = -1;
        this.updateTime = updateTime;
    }

    public static VideoDownloadInfo create(OriginalVideoBean videoBean){
        // The bean's polyv id becomes this record's videoId.
        VideoDownloadInfo info = new VideoDownloadInfo(videoBean.getPolyvId(),videoBean.getTitle(),System.currentTimeMillis());
        info.setCourseId(videoBean.getCourseId());
        info.setUnitId(videoBean.getUnitId());
        // The username is stored hashed, and isUsernameMatch hashes the name it is given the same
        // way before comparing; EverStarApplication.userInfo must be non-null here.
        info.setDownloadUserId(UserInfo.Md5(EverStarApplication.userInfo.getUsername()));
        info.setChapterId(videoBean.getChapterId());
        // updateTime and createTimeStamp come from separate clock reads, so they can differ by a
        // few milliseconds.
        info.setCreateTimeStamp(System.currentTimeMillis());
        return info;
    }

    public static VideoDownloadInfo objectFromData(String str) {
        // Gson skips transient fields, so speed, the change flag and the exception never come from
        // the JSON.
        return new Gson().fromJson(str, VideoDownloadInfo.class);
    }

    public VideoDownloadInfo addErrorRetryTimes() {
        // Returns this, so retry bookkeeping can be chained.
        errorRetryTimes ++;
        return this;
    }

    public VideoDownloadInfo resetErrorRetryTimes(){
        errorRetryTimes = 0;
        return this;
    }

    /**
     * Ascending by updateTime: 1000 against 2500 is negative, so the older record sorts first.
     */
    @Override
    public int compare(VideoDownloadInfo lhs,VideoDownloadInfo rhs) {
        return Long.compare(lhs.getUpdateTime(), rhs.getUpdateTime());
    }

    /**
     * 将自己的属性拷贝到info中
     */
    public void copyProperties(VideoDownloadInfo info){
        // definition, errorRetryTimes, duration and the exception are not copied, so the target
        // keeps its own values for them.
        info.setCourseId(courseId);
        info.setChapterId(chapterId);
        info.setUnitId(unitId);
        info.setId(id);
        info.setVideoId(videoId);
        info.setTitle(title);
        info.setProgress(progress);
        info.setDownloadUserId(downloadUserId);
        // setState clears the target's cached enum, so the setDownloadStatus call below always
        // sees a difference and stores the source's status.
        info.setState(state);
        // A source size of 0 leaves the target's size unchanged, because the setter ignores zero;
        // setFileSize below works the same way.
        info.setCurrentFileSize(currentFileSize);
        info.setCreateTimeStamp(createTimeStamp);
        info.setDownloadStatus(getDownloadStatus());
        info.setImgUrl(imgUrl);
        info.setDownloadSpeed(downloadSpeed);
        info.setFileSize(fileSize);
        info.setPath(path);
        info.setUpdateTime(updateTime);
    }



    /**
     * 重新下载网络图片
     */
    @Deprecated
    public void downloadImageUrlAgaing() {
        // Queues a VideoCoverTask for this record on TaskExecutor and returns at once.
        TaskExecutor.execute(new VideoCoverTask(this));
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof VideoDownloadInfo){
            final VideoDownloadInfo info = (VideoDownloadInfo) o;
            // TextUtils.equals treats two null ids as equal, so two records without a videoId
            // compare equal.
            return TextUtils.equals(info.getVideoId(),videoId);
        }
        return false;
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // get && set && others
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    public String getChapterId() {
        return chapterId;
    }

    public String getCourseId() {
        return courseId;
    }

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public long getCurrentFileSize() {
        return currentFileSize;
    }


    public int getDefinition() {
        return definition;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    /**
     * Once cached, this value follows setDownloadStatus(); setState() drops it, so it is derived
     * again from the new state.
     */
    public DownloadStatus getDownloadStatus() {
        //为空时由状态码转换得到
        if(mDownloadStatus == null){
            // Converted lazily, so a record loaded with only a state code still yields a status.
            mDownloadStatus = DownloadStatus.convertFromStatusCode(state);
        }
        return mDownloadStatus;
    }

    public String getDownloadUserId() {
        return downloadUserId;
    }

    public DreamwinException getDreamwinException() {
        return mDreamwinException;
    }

    public long getDuration() {
        return duration;
    }

    public int getErrorRetryTimes() {
        return errorRetryTimes;
    }

    /**
     * 获取文件总大小
     */
    public String getFielSizeDesc(Context ctx) {
        // Formatter picks the unit itself, so the string is something like "12 MB" rather than a
        // raw byte count.
        return Formatter.formatFileSize(ctx, fileSize);
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPath() {
        return path;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 获取文件下载进度大小
     */
    public String getProgressText(Context ctx){
        // File.separator is "/" on Android, so the text reads as current size over total size, for
        // example "1.5 MB/3.0 MB".
        return Formatter.formatFileSize(ctx, currentFileSize) + File.separator + Formatter.formatFileSize(ctx, fileSize);
    }
    /**
     * @deprecated 使用{@link #getDownloadStatus()}
     */
    @Deprecated
    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getUnitId() {
        return unitId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getVideoId() {
        return videoId;
    }


    public boolean isDownloadStatusHasChange() {
        return mDownloadStatusHasChange;
    }



    /**
     * 当前用户名是否匹配：与下载用户ID比较，下载用户ID为空时视为匹配
     */
    public boolean isUsernameMatch(String username){
        if(TextUtils.isEmpty(downloadUserId)){
            // Records without a stored user id are visible to every user.
            return true;
        }else{
            return TextUtils.equals(downloadUserId, UserInfo.Md5(username));

        }
    }

    /**
     * 用于标识downloadStatus有变化
     */
    public void markDownloadStatusHasChange(){
        mDownloadStatusHasChange = true;
    }

    public void markDownloadStatusHaveNotChange(){
        mDownloadStatusHasChange = false;
    }

    public VideoDownloadInfo setChapterId(String chapterId) {
        this.chapterId = chapterId;
        return this;
    }

    public VideoDownloadInfo setCourseId(String courseId) {
        this.courseId = courseId;
        return this;
    }

    public VideoDownloadInfo setCreateTimeStamp(long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
        return this;
    }

    public void setCurrentFileSize(long currentFileSize) {
        // Zero is ignored, so an update that carries no size keeps the last known size.
        if (currentFileSize != 0) {// 为0时不更新
            this.currentFileSize = currentFileSize;
        }
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        //发生了状态变化
        if(downloadStatus!= mDownloadStatus){
            this.mDownloadStatus = downloadStatus;
            // Keeps the int code in step so getState and the serialized state agree with the enum.
            this.state = downloadStatus.getStateCode();
            markDownloadStatusHasChange();
        }
    }

    public VideoDownloadInfo setDownloadUserId(String downloadUserId) {
        this.downloadUserId = downloadUserId;
        return this;
    }

    public VideoDownloadInfo setDreamwinException(DreamwinException dreamwinException){
        mDreamwinException = dreamwinException;
        return this;
    }

    public void setDuration(long duration) {
        // Zero is ignored, so an unknown duration never overwrites a known one.
        if (duration != 0) {
            this.duration = duration;
        }
    }

    public void setFileSize(long fileSize) {
        if (fileSize != 0) {
            this.fileSize = fileSize;
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * @deprecated 使用{@link #setDownloadStatus(DownloadStatus downloadStatus)}
     */
    @Deprecated
    public void setState(int  state) {
        // Marks a change even for the same code, and drops a cached mDownloadStatus.
        this.state = state;
        this.mDownloadStatus = null;
        this.markDownloadStatusHasChange();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public VideoDownloadInfo setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }


    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
