/*
 * Runs one HTTP download for the shared taskInfo on the calling thread, resuming from the bytes
 * already in the save file when a total size was recorded. run leads to executeDownload, which
 * checks the info and the network and then calls download. download picks the save file, makes up
 * to getConnectCount() connection attempts, and streams the body into the file in 100 KB blocks
 * while raising downloadedSize on taskInfo. Every outcome reaches the taskEventListener through
 * notifyEvent, and errors first store their code on taskInfo through onException. A transfer ends
 * early when the file disappears, the task is force-paused or its random value changes, or
 * enableDownload refuses the network.
 */
package com.youku.base.download;

import android.text.TextUtils;

import com.youku.base.Task;
import com.youku.base.log.LogManager;
import com.youku.base.util.DownloadAccess;
import com.youku.base.util.DownloadUtil;
import com.youku.base.util.DownloadUtil.DownloadExceptionCode;
import com.youku.base.util.DownloadUtil.EventCode;
import com.youku.base.util.FileUtil;
import com.youku.base.util.HttpDelegate;
import com.youku.base.util.NetworkUtil;
import com.youku.base.util.Timer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DownloadTask extends Task {

    private static final String TAG = "DownloadTask";
    /**
     * Free-space threshold for isStorageEnough: a reading from FileUtil.readSDcardSize at or below
     * this counts as not enough.
     */
    private static final int SDCARD_SAFE_VALUE = 100;

    public DownloadTask() {
        super();
        // The database timer is twice the UI timer, and a connect count of 2 gives download at
        // most two connection attempts.
        setTimer_ui(new Timer(3 * 1000));
        setTimer_db(new Timer(2 * 3 * 1000));
        setConnectCount(2);
    }

    @Override
    public void run() {
        super.run();
        // The whole download runs inside this call, after the base class's run.
        executeDownload();
    }

    private void executeDownload() {
        // Both checks report an exception and stop before any file or connection is touched.
        if (taskInfo == null) {
            onException(DownloadExceptionCode.CODE_FOR_DOWNLOAD_URL_IS_NULL);
            return;
        }
        if (!NetworkUtil.hasAvailableNetwork(mContext)) {
            onException(DownloadExceptionCode.CODE_FOR_NETWORK_UNAVAILABLE);
            return;
        }
        download(taskInfo.getDownloadUrl());
    }

    /**
     * Relies on taskInfo being non-null, as executeDownload checks. A paused or cancelled task
     * returns here without sending any event.
     */
    protected void download(String url) {
        LogManager.d(TAG,"downloadUrl="+url);
        if (isForcePaused() || taskInfo.isPauseOrCancel()) {
            return;
        }
        // Snapshot compared in the read loop; if getTaskRondom() changes mid-transfer, this
        // transfer stops without an event.
        long currentTask_rondom = getTaskRondom();
        File saveFile = createSaveFile();
        // 连接前的状态改变
        notifyEvent(EventCode.EVENT_RUN);
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        for (int i = 0; i < getConnectCount(); i++) {
            try {
                // The resume offset is the file's current length, so a file holding 40000 bytes
                // asks the server to start at byte 40000.
                long startPosition = saveFile != null ? saveFile.length() : 0;
                // 已有文件块, 但没有记录文件总大小, 那么就不支持断点续传
                if (startPosition > 0
                        && taskInfo.getFileTotalSize() <= 0) {
                    // 删除之前的文件, 重新下载
                    deleteFile();
                    startPosition = 0;
                }
                // Reset on every attempt, so bytes counted in a failed attempt are not counted
                // twice.
                taskInfo.setDownloadedSize(startPosition);
                // If the file already holds the recorded total, for example 500000 of 500000,
                // completion is reported without connecting.
                if (isCompleted()) {
                    return;
                }
                conn = HttpDelegate.createConnection(url, startPosition);
                int responseCode = conn.getResponseCode();
                LogManager.d(TAG,"responseCode="+responseCode);
                // Any 3xx, 4xx or 5xx counts as a failed attempt; only the last attempt reports
                // the error, and earlier ones retry quietly.
                if (responseCode >= 300) {
                    if (i + 1 == getConnectCount()) {
                        onException(DownloadExceptionCode.CODE_FOR_SERVER_RESPONSE_ERROR);
                    }
                    continue;
                }
                // An HTML body is taken as an error page and ends the download with no retry.
                if (conn.getContentType() != null && conn.getContentType().toLowerCase().contains("html")) {
                    onException(DownloadExceptionCode.CODE_FOR_NETWORK_CONTENT_TYPE_ERROR);
                    return;
                }
                // For a ranged reply this is the remaining length, not the full size; -1 (unknown)
                // or 0 also ends the download with no retry.
                int haveDownLoadSize = conn.getContentLength();
                if (haveDownLoadSize <= 0) {
                    onException(DownloadExceptionCode.CODE_FOR_HTTP_REQUEST_FILE_LENGTH_ERROR);
                    return;
                }
                // A 200 reply to a ranged request carries the whole file, so the offset drops to 0
                // and the file is overwritten instead of appended.
                if (startPosition > 0 && responseCode == HttpURLConnection.HTTP_OK) {
                    startPosition = 0;
                    taskInfo.setDownloadedSize(0);
                }

                // The total only grows, to offset plus body length; for example, 40000 + 60000
                // gives 100000, and only that column is written to the database.
                if (taskInfo.getFileTotalSize() < haveDownLoadSize + startPosition) {
                    taskInfo.setFileTotalSize(haveDownLoadSize + startPosition);
                    new DownloadAccess(mContext, "download_db").update(taskInfo, taskInfo.getColumnNameForFileTotalSize());
                }

                is = conn.getInputStream();
                // Opened in append mode when resuming so new bytes follow the bytes kept from
                // earlier runs, which matches the Range start position sent in the request; a
                // full response replaces the file.
                fos = new FileOutputStream(saveFile, startPosition > 0);

                byte[] buff = new byte[1024 * 100];
                int hasRead = 0;
                while ((hasRead = is.read(buff, 0, buff.length)) != -1) {
                    // 保存文件不存在, 则表示任务已经被删除
                    if (!isFileExist(saveFile)) {
                        return;
                    }
                    if (isForcePaused()
                            || currentTask_rondom != getTaskRondom()) {
                        return;
                    }

                    // 网络状态不对, 暂停任务
                    if (!enableDownload(getContext())) {
                        // Auto-stop sends its own event and sets no exception code.
                        notifyEvent(EventCode.EVENT_AUTO_STOP);
                        return;
                    }

                    // Flushing each block keeps the file length, which is the next resume offset,
                    // in step with downloadedSize.
                    fos.write(buff, 0, hasRead);
                    fos.flush();
                    taskInfo.setDownloadedSize(taskInfo.getDownloadedSize() + hasRead);
                    if (updateProgressOnUI()) {
                        notifyEvent(EventCode.EVENT_UPDATE);
                    }
                }
                // The stream ended short of or past the total; when the sizes match, isCompleted
                // has already sent the completion event.
                if (!isCompleted()) {
                    LogManager.d(TAG, "下载完成，但没有成功\n");
                    onException(DownloadExceptionCode.CODE_FOR_FILE_SIZE_ERROR);
                }
                return;
            } catch (Exception e) {
                LogManager.printStackTrace(e);
                e.printStackTrace();
                if (i + 1 == getConnectCount()) {
                    onException(DownloadExceptionCode.CODE_FOR_UNKNOWN_ERROR);
                }
            } finally {
                // Runs after every attempt, including the early returns inside the try.
                closeStream(is, fos, conn);
            }
        }
    }

    @Override
    public void onException(int reason) {
        if (taskInfo != null) {
            taskInfo.setExceptionCode(reason);
        }

        notifyEvent(EventCode.EVENT_EXCEPTION);
    }

    private void notifyEvent(int eventType) {
        if (taskEventListener != null) {
            taskEventListener.notifyEvent(eventType, this);
        }
    }

    /**
     * Has a side effect: a missing file also sends the exception event.
     */
    private boolean isFileExist(File saveFile) {
        if (saveFile == null || !saveFile.exists()) {
            LogManager.e(TAG, "保存文件为空或不存在...");
            onException(DownloadExceptionCode.CODE_FOR_SAVE_DIR_PATH_IS_NOT_EXIST);
            return false;
        }
        return true;
    }

    @SuppressWarnings("unused")
    private boolean isStorageEnough() {
        if (FileUtil.readSDcardSize(taskInfo.getSaveDirPath()) <= SDCARD_SAFE_VALUE) {
            onException(DownloadExceptionCode.CODE_FOR_STORAGE_SPACE_NOT_ENOUGH);
            return false;
        }
        return true;
    }

    /**
     * 判断任务是否完成
     *
     * @return true-已完成; false-未完成
     */
    private boolean isCompleted() {
        // Has a side effect of sending the completion event; a total of 0 or less is never
        // complete.
        if (taskInfo.getFileTotalSize() > 0 &&
                taskInfo.getDownloadedSize() == taskInfo.getFileTotalSize()) {
            notifyEvent(EventCode.EVENT_COMPLETED);
            return true;
        }
        return false;
    }

    private File createSaveFile() {
        // A null or empty directory falls back to the default save directory, which is then stored
        // in taskInfo.
        if (taskInfo.getSaveDirPath() == null || "".equals(taskInfo.getSaveDirPath())) {
            taskInfo.setSaveDirPath(DownloadUtil.getDefaultSaveDir(this.mContext));
        }
        File dir = new File(taskInfo.getSaveDirPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (taskInfo.getSaveFileName() == null || "".equals(taskInfo.getSaveFileName())) {
            String downloadUrl = taskInfo.getDownloadUrl();
            if (!TextUtils.isEmpty(downloadUrl)) {
                // The name is whatever follows the last slash, so "a/b/video.mp4" gives
                // "video.mp4"; a URL with no slash is used whole.
                int pos = downloadUrl.lastIndexOf("/");
                taskInfo.setSaveFileName(downloadUrl.substring(pos + 1));
            }
        }
        return new File(taskInfo.getSaveDirPath(), taskInfo.getSaveFileName());
    }

    /**
     * Each close is guarded on its own, so an IOException from the input stream still lets the
     * connection disconnect and the output close.
     */
    private void closeStream(InputStream is, FileOutputStream fos, HttpURLConnection conn) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
        if (conn != null) {
            conn.disconnect();
        }
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
        }
    }
}
