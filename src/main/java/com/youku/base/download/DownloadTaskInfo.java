/*
 * Holds one download's record, mapped by annotations to the download_info table, plus two
 * transient fields that are never stored. DownloadTask reads the URL, save directory and file
 * name, and reads and writes the two sizes and the exception code on the same instance it reports
 * events with. The state checks compare mTaskState with TaskState constants, and the column-name
 * getters return the names used in the @Column annotations so a single column can be updated.
 */
package com.youku.base.download;

import com.baseproject.db.annotation.Column;
import com.baseproject.db.annotation.Id;
import com.baseproject.db.annotation.Table;
import com.baseproject.db.annotation.Transient;
import com.youku.base.util.DownloadUtil.TaskState;

/**
 * 下载信息
 */
@Table(name = "download_info")
public class DownloadTaskInfo {
    @SuppressWarnings("unused")
    private static final String TAG = "DownloadTaskInfo";
    @Id(column = "id")
    private long mTaskId;
    @Column(column = "mDownlaodUrl")
    private String mDownlaodUrl; // 下载路径
    @Column(column = "mTitle")
    private String mTitle; // 下载标题
    @Column(column = "mSaveFileName")
    private String mSaveFileName; // 保存文件名称
    @Column(column = "mSaveDirPath")
    private String mSaveDirPath; // 保存文件路径
    @Column(column = "mFileTotalSize")
    private long mFileTotalSize; // 文件总大小
    @Column(column = "mDownloadedSize")
    private long mDownloadedSize; // 文件下载的大小
    @Column(column = "mTaskState")
    private int mTaskState; // 任务状态
    @Transient
    private int mExceptionCode;  // 如果是失败，则失败的原因是什么
    @Transient
    private int mNetworkType = 1; // 当前下载的网络类型
    @Column(column = "mDownloadType")
    private int mDownloadType; // 下载的类型
    @Column(column = "mData1")
    private String mData1; // 预留字段1
    @Column(column = "mData2")
    private String mData2; // 预留字段2

    public DownloadTaskInfo() {
    }

    /**
     * Sets only the URL; the save directory and file name stay null until DownloadTask fills them
     * with defaults.
     */
    public DownloadTaskInfo(String url) {
        mDownlaodUrl = url;
    }

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long id) {
        mTaskId = id;
    }

    /**
     * Reads the mDownlaodUrl field, whose column keeps the same spelling.
     */
    public String getDownloadUrl() {
        return mDownlaodUrl;
    }

    public void setDownloadUrl(String url) {
        mDownlaodUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSaveFileName() {
        return mSaveFileName;
    }

    public void setSaveFileName(String name) {
        mSaveFileName = name;
    }

    public String getSaveDirPath() {
        return mSaveDirPath;
    }

    public void setSaveDirPath(String path) {
        mSaveDirPath = path;
    }

    public long getFileTotalSize() {
        return mFileTotalSize;
    }

    public void setFileTotalSize(long totalSize) {
        mFileTotalSize = totalSize;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        mDownloadedSize = downloadedSize;
    }

    public int getTaskState() {
        return mTaskState;
    }

    public void setTaskState(int status) {
        mTaskState = status;
    }

    public void setExceptionCode(int code) {
        mExceptionCode = code;
    }

    public int getExceptionCode() {
        return mExceptionCode;
    }

    public void setNetworkType(int networkType) {
        mNetworkType = networkType;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public void setDownloadType(int type) {
        mDownloadType = type;
    }

    public int getDownloadType() {
        return mDownloadType;
    }

    public void setData1(String data) {
        mData1 = data;
    }

    public String getData1() {
        return mData1;
    }

    public void setData2(String data) {
        mData2 = data;
    }

    public String getData2() {
        return mData2;
    }

    /**
     * 是否正在等待
     *
     * @return true-是; false-否
     */
    public boolean isWaitting() {
        return mTaskState == TaskState.TASK_STATE_WAITTING;
    }

    /**
     * 是否正在运行
     *
     * @return true-是; false-否
     */
    public boolean isRunning() {
        return mTaskState == TaskState.TASK_STATE_RUNNING;
    }

    /**
     * 是否已经暂停
     *
     * @return true-是; false-否
     */
    public boolean isPaused() {
        return mTaskState == TaskState.TASK_STATE_PAUSED;
    }

    /**
     * 是否已经取消
     *
     * @return true-是; false-否
     */
    public boolean isCanceled() {
        return mTaskState == TaskState.TASK_STATE_CANCELED;
    }

    /**
     * 是否已经下载成功
     *
     * @return true-是; false-否
     */
    public boolean isSuccuss() {
        return mTaskState == TaskState.TASK_STATE_COMPLETED_FOR_SUCCESS;
    }

    /**
     * 是否失败
     *
     * @return true-是; false-否
     */
    public boolean isFail() {
        return mTaskState == TaskState.TASK_STATE_COMPLETED_FOR_FAIL;
    }

    /**
     * 是否是暂停或取消
     *
     * @return true-是; false-否
     */
    public boolean isPauseOrCancel() {
        // DownloadTask checks this before starting and skips the download when it is true.
        return isPaused() || isCanceled();
    }

    /**
     * 是否是等待或者运行
     *
     * @return true-是; false-否
     */
    public boolean isWaittingOrRunning() {
        return isWaitting() || isRunning();
    }

    /**
     * 是否是自动停止
     *
     * @return true-是; false-否
     */
    public boolean isAutoStopped() {
        // The auto-paused state is separate from paused, so isPauseOrCancel returns false for it.
        return mTaskState == TaskState.TASK_STATE_AUTO_PAUSED;
    }

    public String getColumnNameForDownloadSize() {
        return "mDownloadedSize";
    }

    public String getColumnNameForTaskState() {
        return "mTaskState";
    }

    public String getColumnNameForFileTotalSize() {
        return "mFileTotalSize";
    }
}
