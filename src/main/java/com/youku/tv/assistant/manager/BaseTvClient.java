/*
 * Turns each TV command into a string map whose action key names the operation, plus keys for that
 * command. It hands the map to sendCommand, which each subclass implements as its own transport.
 * Target address, port, context and device filter come from the constructor; remote host and token
 * stay null until setRemote is called.
 */
package com.youku.tv.assistant.manager;

import android.content.Context;

import com.youku.tv.assistant.models.DownloadAppInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseTvClient {

    protected String logTag;
    protected String remoteHost;
    protected String remoteToken;
    protected String targetIp;
    protected int targetPort;
    protected Context context;
    protected String deviceFilter;

    public BaseTvClient(String targetIp, int port, Context context, String deviceFilter) {
        this.targetIp = targetIp;
        this.targetPort = port;
        this.context = context;
        this.deviceFilter = deviceFilter;
        // Uses BaseTvClient's own class name, so every subclass logs under this same tag.
        logTag = BaseTvClient.class.getSimpleName();
    }

    public void requestAppList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "get_app_list");
        sendCommand(params);
    }

    public void startDownload(DownloadAppInfo downloadInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "startDownload");
        params.put("download_url", downloadInfo.downloadUrl);
        // New downloads send id 0. forceDownload sends the same keys with download_force 1 instead
        // of 0.
        params.put("download_id", String.valueOf(0));
        params.put("download_force", String.valueOf(0));
        sendCommand(params);
    }

    public void queryDownloads(String downloadIds) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getDownloads");
        // downloadIds is sent unchanged and must be non-null, since toString is called on it.
        params.put("download_ids", downloadIds.toString());
        sendCommand(params);
    }

    public void setRemote(String addr, String token) {
        this.remoteHost = addr;
        this.remoteToken = token;
    }

    /**
     * Package-private, so only subclasses in this package can implement it. Implementations may
     * add keys to the map, as DeviceSearchManager does.
     */
    abstract void sendCommand(Map<String, String> params);

    public void forceDownload(DownloadAppInfo downloadInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "startDownload");
        params.put("download_url", downloadInfo.downloadUrl);
        params.put("download_id", String.valueOf("0"));
        params.put("download_force", String.valueOf(1));
        sendCommand(params);
    }

    public void stopDownload(DownloadAppInfo downloadInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "stopDownload");
        params.put("download_url", downloadInfo.downloadUrl);
        // The id key is left out for ids of 0 or less, so then only the URL is sent.
        if (downloadInfo.downloadId > 0) {
            params.put("download_id", String.valueOf(downloadInfo.downloadId));
        }
        sendCommand(params);
    }

    public void installApp(DownloadAppInfo downloadInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "app_install");
        // Install sends file, package and URL; uninstallApp sends the same keys except the URL.
        params.put("target_download_file", downloadInfo.fileName);
        params.put("target_package", downloadInfo.packageName);
        params.put("download_url", downloadInfo.downloadUrl);
        sendCommand(params);
    }

    public void uninstallApp(DownloadAppInfo downloadInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "app_uninstall");
        params.put("target_download_file", downloadInfo.fileName);
        params.put("target_package", downloadInfo.packageName);
        sendCommand(params);
    }
}
