/*
 * Checks for, downloads and installs app upgrades, driven by start intents that carry an ACTION
 * code, a check_type and optionally a serialized AppUpgradeInfo. Action 4 requests upgrade info
 * from the server, action 1 installs an APK already on disk or enqueues its download, and action 2
 * installs a downloaded file. The stored check type decides what the async callbacks do: "manual"
 * shows downloading, finished or error notifications; "auto" downloads silently and then
 * broadcasts ACTION_SHOW_UPGRADE_INFO; other types broadcast the fetched info as
 * ACTION_UPGRADE_INFO. The fields upgradeInfo, checkType and isRequesting are shared between
 * onStartCommand and those callbacks.
 */
package com.youku.tv.assistant.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.youku.base.download.DownloadTaskInfo;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.manager.AppUpgradeManager;
import com.youku.tv.assistant.models.AppUpgradeInfo;
import com.youku.tv.assistant.ui.notifications.DownloadErrNotification;
import com.youku.tv.assistant.ui.notifications.DownloadFinishNotification;
import com.youku.tv.assistant.ui.notifications.DownloadingNotification;
import com.youku.tv.assistant.ui.notifications.SubNotification;

import java.io.File;

public class AppUpgradeService extends Service{

    private AppUpgradeManager upgradeManager;
    private SubNotification notification;
    private AppUpgradeInfo upgradeInfo;
    /**
     * Blocks a repeat request for the same check type while one is in flight. Both request
     * callbacks clear it.
     */
    private boolean isRequesting;

    /**
     * Holds the most recent check type. Action 4 compares the incoming type against it, and the
     * download callbacks read it to choose notifications or broadcasts.
     */
    private String checkType  = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager and its downloader are prepared once per service creation, before any start
        // command uses them.
        upgradeManager = AppUpgradeManager.getInstance(this);
        upgradeManager.initDownloader(getApplicationContext());
        isRequesting  = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so the service stops itself instead of acting.
        if (intent == null){
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // This local shadows the field, so the log line below prints the check type stored from an
        // earlier command.
        String checkType = intent.getStringExtra("check_type");
        final int action = intent.getIntExtra("ACTION", 0);
        FileLogger.debug("AppUpgradeService", "onStartCommand aciton : " + action + " , checkType : " + this.checkType);
        // Every start intent overwrites upgradeInfo. It is null when the intent has no
        // UPDATE_APP_INFO extra.
        upgradeInfo = (AppUpgradeInfo) intent.getSerializableExtra("UPDATE_APP_INFO");

        switch (action){
            case 4:
                // A new check type always sends a request, even while another is pending, and does
                // not set isRequesting. A repeated type sends one only when nothing is pending.
                // Example: "auto" and then "manual" sends two requests; a second "manual" while
                // the first is pending is ignored.
                if (!checkType.equals(this.checkType)){
                    this.checkType = checkType;
                    requestUpgradeInfo(checkType);
                }else{
                    if (!isRequesting){
                        isRequesting = true;
                        requestUpgradeInfo(checkType);
                    }
                }
                break;
            case 1://start download
                this.checkType = checkType;
                prepareUpgrade();
                // In manual mode a downloading notification is created here but not shown;
                // onDownloading shows it and updates its progress.
                if ("manual".equals(checkType)){
                    notification = new DownloadingNotification(getApplicationContext(), 100, upgradeInfo);
                }
                break;
            case 2:
                upgradeManager.getUpgradeFile(upgradeInfo.getData().getVersion(), this);
                File file = upgradeManager.getUpgradeFile(upgradeInfo.getData().getVersion(), AppUpgradeService.this);
                // Installs only if a file for this version is already on disk; otherwise this
                // action does nothing.
                if (file != null) {
                    upgradeManager.installApk(AppUpgradeService.this, file);
                }
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void prepareUpgrade() {
        // A file already downloaded for this version is installed directly instead of being
        // downloaded again.
        File file = upgradeManager.getUpgradeFile(upgradeInfo.getData().getVersion(), AppUpgradeService.this);
        if (file != null) {
            upgradeManager.installApk(AppUpgradeService.this, file);
        } else {
            // The listener is set before enqueueing, so every download callback reaches this
            // service.
            upgradeManager.setListener(downloadCallback);
            upgradeManager.enqueueDownload(upgradeInfo);
        }
    }
    private AppUpgradeManager.DownloadStateListener downloadCallback = new AppUpgradeManager.DownloadStateListener() {
        @Override
        public void onDownloadSuccess(DownloadTaskInfo info) {
            if ("manual".equals(checkType)){
                notification = new DownloadFinishNotification(AppUpgradeService.this, 100, upgradeInfo);
                notification.show();
            }else {
                if (upgradeInfo == null || upgradeInfo.getData() == null){
                    return;
                }
                // For non-manual types, checkAndDownload runs again; it should now find the file
                // and send ACTION_SHOW_UPGRADE_INFO.
                checkAndDownload();
            }
        }

        @Override
        public void onDownloadFail(DownloadTaskInfo info) {
            if ("manual".equals(checkType)){
                notification = new DownloadErrNotification(AppUpgradeService.this, 100, upgradeInfo);
                notification.show();
            }
        }
        @Override
        public void onDownloading(DownloadTaskInfo info) {
            if(info == null) {
                FileLogger.error("AppUpgradeService", "onUpdateProgress info is null : ");
                return;
            }
            long currSize = info.getDownloadedSize();
            long totalSize = info.getFileTotalSize();
            int progress = 0;
            if (totalSize > 0) {//to aviod 0/0;
                // The value is multiplied before dividing to keep integer precision. Example: 512
                // of 2048 bytes gives 51200 / 2048 = 25. An unknown total of 0 leaves progress at
                // 0.
                progress = (int) (currSize * 100 / totalSize);
            }
            if ("manual".equals(checkType)){
                if (notification instanceof DownloadingNotification){
                    DownloadingNotification downloadingNotification = (DownloadingNotification)notification;
                    downloadingNotification.setProgress(progress);
                    downloadingNotification.show();
                }
            }else {
                // Outside manual mode, any notification left from an earlier run is cancelled
                // while the download proceeds.
                if (notification != null){
                    notification.cancel();
                }
            }
        }
    };

    private void requestUpgradeInfo(final String checkType) {
        IHttpRequest.IHttpRequestCallBack callBack = new IHttpRequest.IHttpRequestCallBack<AppUpgradeInfo>() {

            @Override
            public void onSuccess(HttpRequestManager<AppUpgradeInfo> data) {
                // A response with no data object is treated as a failure. Routing it through
                // onFailed(null) also clears isRequesting and notifies non-auto callers.
                if (data == null || data.getDataObject() == null || data.getDataObject().getData() == null){
                    onFailed(null);
                }else {
                    isRequesting = false;
                    upgradeInfo = data.getDataObject();
                    FileLogger.debug("AppUpgradeService", "requestUpgradeInfo onSuccess : " +data.getDataString());
                    // "auto" goes straight to download. Every other type, including "init",
                    // broadcasts the info for the UI to handle.
                    if ("auto".equals(checkType)){
                        checkAndDownload();
                    }else {
                        sendUpgradeInfoBroadcast(upgradeInfo, checkType);
                    }
                }
            }

            @Override
            public void onFailed(String failReason) {
                FileLogger.debug("AppUpgradeService", "requestUpgradeInfo onFailed : " +failReason);
                isRequesting = false;
                // Failures for "auto" stay silent. Other types receive a broadcast with null info,
                // so their UI still gets an answer.
                if (!"auto".equals(checkType)){
                    sendUpgradeInfoBroadcast(null, checkType);
                }
            }
        };

        String requestCheckType = checkType;
        // "init" is sent to the server as "auto", but the callbacks still see "init", so the
        // result is broadcast rather than downloaded.
        if ("init".equals(checkType)){
            requestCheckType = "auto";
        }
        AppUpgradeManager.getInstance(getApplicationContext()).requestUpgradeInfo(requestCheckType, callBack);
    }

    private void checkAndDownload() {
        if(upgradeInfo == null|| upgradeInfo.getData() ==null){
            return;
        }
        String version = upgradeInfo.getData().getVersion();
        // If the file exists, the UI is told to show the upgrade; otherwise a download starts, and
        // its success callback leads back here.
        if (upgradeManager.getUpgradeFile(version, this) != null) {
            sendShowUpgradeInfoBroadcast(upgradeInfo, checkType);
        } else {
            upgradeManager.setListener(downloadCallback);
            upgradeManager.enqueueDownload(upgradeInfo);
        }
    }

    private void sendUpgradeInfoBroadcast(AppUpgradeInfo info,String checkType) {
        FileLogger.debug("AppUpgradeService", "sendBroadCastForUpgradeInfo , info :" +info);
        Bundle data = new Bundle();
        data.putSerializable("UPGRADE_INFO", info);
        data.putString("UPGRADE_CHECK_TYPE", checkType);
        AppContext2.getInstance().getBroadcastManager().send("ACTION_UPGRADE_INFO", -1, data);
    }

    /**
     * Uses the same bundle keys as sendUpgradeInfoBroadcast; only the action differs, so receivers
     * can tell a ready-to-install upgrade from plain check results.
     */
    private void sendShowUpgradeInfoBroadcast(AppUpgradeInfo info,String checkType) {
        FileLogger.debug("AppUpgradeService", "sendBroadCastForUpgradeInfo , info :" +info);
        Bundle data = new Bundle();
        data.putSerializable("UPGRADE_INFO", info);
        data.putString("UPGRADE_CHECK_TYPE", checkType);
        AppContext2.getInstance().getBroadcastManager().send("ACTION_SHOW_UPGRADE_INFO", -1, data);
    }
}
