/*
 * Handles the app's self-upgrade: fetching upgrade info, showing the prompt dialog, downloading
 * the package and launching the system installer. One eagerly built instance is shared, and
 * getInstance stores the context that the service and download methods use. initDownloader
 * configures the shared download manager and hooks taskStateListener, which forwards each update
 * to the single DownloadStateListener from setListener. Files are saved under getSavePath with a
 * version-based name. getUpgradeFile accepts one only if it exists, parses and carries the app's
 * signatures, and installApk rechecks the signatures before launching the installer.
 */
package com.youku.tv.assistant.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baseproject.network.IHttpRequest;
import com.youku.base.Listener.IListChangedListener;
import com.youku.base.Listener.ITaskStateListener;
import com.youku.base.download.DownloadTaskInfo;
import com.youku.base.download.impl.YoukuDownloadManager;
import com.youku.multiscreensdk.common.utils.FileUtil;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.models.AppUpgradeInfo;
import com.youku.tv.assistant.services.AppUpgradeService;
import com.youku.tv.assistant.ui.dialogs.DialogHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AppUpgradeManager extends AbstractBroadcastManager {

    /**
     * Built at class load. The base constructor asks registerReceiver(), which returns false here,
     * so no broadcast receiver is registered.
     */
    private static final AppUpgradeManager instance = new AppUpgradeManager();
    private static Context appContext;
    private YoukuDownloadManager downloadManager;
    private DownloadStateListener listener;

    private AppUpgradeManager() {
    }

    /**
     * Every call replaces the static context, so the last caller's context is the one later used
     * by enqueueDownload, startUpgradeService and checkUpgrade.
     */
    public static AppUpgradeManager getInstance(Context context) {
        appContext = context;
        return instance;
    }

    /**
     * Tries the external path first and falls back to the cache dir when it is null or empty, e.g.
     * when external storage is not writable.
     */
    private String getSavePath(Context context) {
        String savedPath = getSdCardDirPath(context);
        if (TextUtils.isEmpty(savedPath))
            savedPath = getCacheDirPath(context);
        FileLogger.debug("AppUpgradeManager", "getFilePath = " + savedPath);
        return savedPath;
    }

    /**
     * The version string is used verbatim, so one version always maps to one file name; this is
     * how getUpgradeFile finds a file saved by enqueueDownload.
     */
    private String newFileName(String VersionName) {
        return "YoukuTVAssistant" + VersionName + ".apk";
    }

    /**
     * 判断对应路径的文件是否可以安装
     */
    private boolean isValidApk(String filePath) {
        // Uses reflection on the platform's hidden android.content.pm.PackageParser. Any
        // exception, whether the class or the four-argument parsePackage is absent or parsing
        // fails, returns false, and so does a null parse result.
        try {
            Class<?> clz = Class.forName("android.content.pm.PackageParser");
            Object pkgParser = clz.getConstructor(String.class).newInstance(filePath);
            DisplayMetrics dm = new DisplayMetrics();
            dm.setToDefaults();
            File fileSource = new File(filePath);
            Method parsePackage = clz.getDeclaredMethod("parsePackage", new Class<?>[]{File.class, String.class, DisplayMetrics.class, int.class});
            Object obj = parsePackage.invoke(pkgParser, new Object[]{fileSource, filePath, dm, 0});
            return obj != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断安装包的签名是否与当前应用一致
     */
    private boolean hasAppSignature(Context context, String filePath) {
        // Falls back to the context stored by getInstance when none is passed.
        Context ctx = context != null ? context : appContext;
        if (ctx == null || filePath == null) {
            return false;
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            PackageInfo appInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            // A missing or empty signature list on either side counts as a mismatch, not as equal.
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || appInfo == null || appInfo.signatures == null || appInfo.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order and duplicates are ignored: archive [A, B] matches app
            // [B, A], but [A] does not match [A, B].
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(appInfo.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    private String getCacheDirPath(Context context) {
        String path = null;
        if (context != null) {
            File cacheFile = null;
            cacheFile = context.getApplicationContext().getCacheDir();
            if (cacheFile != null) {
                path = cacheFile.getAbsolutePath();
            }
        }
        return path;
    }

    private String getSdCardDirPath(Context context) {
        String dir = null;
        // Returns null when external storage is not writable, and context is only dereferenced
        // after that check. Example: external root /storage/emulated/0 and package p give
        // /storage/emulated/0/Android/data/p/update.
        if (FileUtil.isSDCardWriteable()) {
            String sdCardPath = Environment.getExternalStorageDirectory().getPath();
            if (TextUtils.isEmpty(sdCardPath)) {
                dir = null;
            } else {
                String packageName = context.getPackageName();
                // Adds the separator only when it is missing, so roots with or without a trailing
                // slash yield the same path.
                if (!sdCardPath.endsWith(File.separator)) {
                    sdCardPath += File.separator;
                }
                String parentFilePath = sdCardPath + "Android" + File.separator + "data" + File.separator + packageName + File.separator + "update";
                dir = parentFilePath;
            }
        }
        return dir;
    }

    public Dialog createUpgradeDialog(Activity context, final AppUpgradeInfo upgradeInfo, final String updateSource) {
        int versionNameTitRes = R.string.upgrade_latest_version;
        int downloadOkRes = R.string.upgrade_ok;
        int downloadCancelRes = R.string.upgrade_cancel;

        // upgradeInfo and its data must be non-null here. The title is the localized label, a
        // colon and the version string.
        String updateTitle = context.getString(versionNameTitRes) + ":" + upgradeInfo.getData().getVersion();
        String updateDesc = upgradeInfo.getData().getDesc();
        if (!TextUtils.isEmpty(updateDesc)) {
            // Strips every space and carriage return but keeps line feeds, so "a b\r\nc" becomes
            // "ab\nc".
            updateDesc = updateDesc.replaceAll(" ", "").replaceAll("\r", "");
        }

        String okText = context.getString(downloadOkRes);
        String cancelText = null;
        boolean isCancelable = true;
        int updateType = upgradeInfo.getData().getType();
        // Type 2 gets a dismissable dialog with a cancel button. Type 3 gets an undismissable one
        // whose second button is the exit-app text. Any other type gets no second button
        // (cancelText stays null) and stays dismissable.
        if (updateType == 2) {
            cancelText = context.getString(downloadCancelRes);
        } else if (updateType == 3) {
            cancelText = context.getString(R.string.upgrade_exit_app);
            isCancelable = false;
        }

        final Dialog dialog = DialogHelper.showWarningDialog(context, updateType, updateTitle, updateDesc, okText, cancelText, -1, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(int code) {
                FileLogger.debug("AppUpgradeManager", "onWarningDialogOK");
                // Download and install are left to AppUpgradeService, which is started with the
                // info and the source.
                startUpgradeService(upgradeInfo, updateSource);
            }

            @Override
            public void onCancel2(int code) {
                FileLogger.debug("AppUpgradeManager", "onWarningDialogCancel");
                // Only code 3 ends the process; other codes just log.
                if (code == 3)
                    System.exit(0);
            }
        });

        // Both back-key cancel and outside touches follow isCancelable.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        return dialog;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        // Returning false keeps the base constructor from creating or registering a receiver, so
        // setBroadcaseFilter is not reached.
        return false;
    }

    public File getUpgradeFile(String version, Context context) {
        // Rebuilds the same path enqueueDownload saves to, so the version must match the one used
        // there.
        String filepath = getSavePath(context) + File.separator + newFileName(version);
        FileLogger.debug("AppUpgradeManager", "checkFileIsExist filepath : " + filepath);
        File file = new File(filepath);
        // Checks run cheapest first and stop at the first failure. A null result means there is no
        // usable package for that version.
        if (!file.exists() || !isValidApk(filepath) || !hasAppSignature(context, filepath)) {
            FileLogger.debug("AppUpgradeManager", "checkFileIsExist  isExist : false , filePath : " + filepath);
            file = null;
        }
        return file;
    }

    /**
     * Runs for each update from the download manager. Success is checked before fail and fail
     * before running; any other state, or a null listener, is dropped.
     */
    private final ITaskStateListener taskStateListener = new ITaskStateListener() {

        @Override
        public void onUpdate(DownloadTaskInfo info) {

            if (info == null) {
                FileLogger.error("AppUpgradeManager", "onUpdate info is null");
                return;
            }
            FileLogger.debug("AppUpgradeManager", "onUpdate taskId : " + info.getTaskId() + ", downloadSize : " + info.getDownloadedSize() + ", state : " + info.getTaskState() + " , totalSize : " + info.getFileTotalSize());

            if (info.isSuccuss()) {
                FileLogger.debug("AppUpgradeManager", "onUpdate taskId : " + info.getTaskId() + " downloadSuccess");
                if (listener != null) {
                    listener.onDownloadSuccess(info);
                }
            } else if (info.isFail()) {
                FileLogger.debug("AppUpgradeManager", "download failed , code " + info.getExceptionCode());
                if (listener != null) {
                    listener.onDownloadFail(info);
                }
            } else if (info.isRunning()) {
                if (listener != null) {
                    listener.onDownloading(info);
                }
            }
        }

    };

    /**
     * Must run before enqueueDownload, which uses downloadManager without a null check. Allows up
     * to 5 parallel tasks, downloads over mobile network and download logging, and sets the same
     * save dir that each task gets.
     */
    public void initDownloader(Context context) {
        downloadManager = YoukuDownloadManager.getInstance(context);
        downloadManager.addTaskStateListener(taskStateListener);
        downloadManager.addListChangedListener(listChangedListener);
        downloadManager.setAllowMaxDownloadCount(context, 5);
        downloadManager.setEnableDownloadLog(context, true);
        downloadManager.setEnableDownloadForMobileNetwork(context, true);
        downloadManager.setFileSaveDirPath(context, getSavePath(context));
    }

    /**
     * Registered with the download manager but ignores every list change.
     */
    private final IListChangedListener listChangedListener = new IListChangedListener() {

        @Override
        public void remove(List<Long> info, int changeSize) {

        }

        @Override
        public void init(List<DownloadTaskInfo> info) {

        }

        @Override
        public void add(DownloadTaskInfo info, int changeSize) {
        }
    };

    public void installApk(Context context, File apkFile) {
        // Installs only a file whose signatures match the running app; a null file is rejected on
        // the same path.
        if (apkFile == null || !hasAppSignature(context, apkFile.getAbsolutePath())) {
            FileLogger.error("AppUpgradeManager", "installApk signature mismatch : " + apkFile);
            return;
        }
        // The system installer runs as another user, so the file saved in the private cache
        // must be readable by it.
        apkFile.setReadable(true, false);
        if (apkFile.getParentFile() != null) {
            // The parent dir also gets world execute permission so the installer can reach the
            // file inside it.
            apkFile.getParentFile().setExecutable(true, false);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-activity context such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setListener(DownloadStateListener listener) {
        this.listener = listener;
    }

    public void enqueueDownload(AppUpgradeInfo upgradeInfo) {
        // Only code 0 with data and a non-empty download URL enqueues; anything else is ignored
        // without a log.
        if (upgradeInfo != null && upgradeInfo.getCode() == 0) {
            if (upgradeInfo.getData() != null && !TextUtils.isEmpty(upgradeInfo.getData().getDownload())) {
                DownloadTaskInfo task = new DownloadTaskInfo(upgradeInfo.getData().getDownload());
                task.setSaveDirPath(getSavePath(appContext));
                task.setSaveFileName(newFileName(upgradeInfo.getData().getVersion()));
                downloadManager.addDownloadTask(task);
                downloadManager.startAllDownloadTaskImpl();
            }
        }
    }

    /**
     * The service gets action 1 with the info and source; checkUpgrade sends action 4 and no info.
     */
    public void startUpgradeService(AppUpgradeInfo upgradeInfo, String checkType) {
        Intent intent = new Intent(appContext, AppUpgradeService.class);
        intent.putExtra("UPDATE_APP_INFO", upgradeInfo);
        intent.putExtra("check_type", checkType);
        intent.putExtra("ACTION", 1);
        appContext.startService(intent);
    }


    public void checkUpgrade(String checkType) {
        Intent intent = new Intent(appContext, AppUpgradeService.class);
        intent.putExtra("check_type", checkType);
        intent.putExtra("ACTION", 4);
        appContext.startService(intent);
    }

    public void requestUpgradeInfo(String checkType, IHttpRequest.IHttpRequestCallBack<AppUpgradeInfo> callback) {
        FileLogger.debug("AppUpgradeManager", "requestUpgradeInfo");
        RemoteApi.fetchAppUpgrade(callback, checkType);
    }

    /**
     * For each update that is success, fail or running, taskStateListener calls exactly one of
     * these.
     */
    public interface DownloadStateListener {
        public void onDownloadSuccess(DownloadTaskInfo info);

        public void onDownloadFail(DownloadTaskInfo info);

        public void onDownloading(DownloadTaskInfo info);
    }

}
