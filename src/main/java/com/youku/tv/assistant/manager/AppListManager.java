/*
 * Keeps two app lists: the phone-side catalogue in appList, fetched page by page over HTTP, and
 * the apps reported by the connected TV box in jingpinAppList. startAppListListener binds a server
 * socket thread on a free port and builds appServiceExecutor around that port and the target
 * address. Download, install, uninstall and list requests go out through that executor on new
 * threads. JSON messages arriving on the socket are handed to the AppStateListener on the main
 * thread, which updates states in both lists and sends refresh actions through the application's
 * broadcast manager. getInstance(context) must run before anything that reads context, and
 * initAppListListener2 must start the executor before getAppState can query downloads.
 */
package com.youku.tv.assistant.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.youku.multiscreensdk.client.api.SilenceSetUpConfig;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.utils.JsonUtils;
import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.CommonConfig;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.models.AppData;
import com.youku.tv.assistant.models.AppInfo;
import com.youku.tv.assistant.models.AppInfoResult;
import com.youku.tv.assistant.models.AppInfoState;
import com.youku.tv.assistant.models.DownloadAppInfo;
import com.youku.tv.assistant.services.AssistantService;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;
import com.youku.tv.assistant.utils.AdbUtils;
import com.youku.tv.assistant.utils.IntentHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * registerReceiver is overridden to return false and setBroadcaseFilter adds nothing, so this
 * class only sends actions through AppContext2's broadcast manager and never uses the filter.
 */
public class AppListManager extends AbstractBroadcastManager {
    private final static String TAG = AppListManager.class.getSimpleName();

    /**
     * Built eagerly and the constructor is private, so every caller shares these lists, the socket
     * thread and the executor.
     */
    public final static AppListManager INSTANCE = new AppListManager();


    /**
     * The catalogue, with pages appended in request order. The url and package-name lookups scan
     * it linearly and return the first match.
     */
    private  List<AppInfo> appList = null;
    /**
     * Static and shared by all callers. It is 1 after loadFirstPage and goes up by one for each
     * loadNextPage.
     */
    private static int pageNum = 0;
    /**
     * Size of every page request.
     */
    private static int pageCount = 40;
    /**
     * Set only when a page reports a total of 0. After that loadNextPage does nothing until
     * loadFirstPage clears it.
     */
    public static boolean appListCompleted = false;
    /**
     * Overwritten on every getInstance call, so getLocalIp and executor construction use the
     * context passed most recently. It is null until the first call.
     */
    private static Context context;

    /**
     * Apps reported by the TV. startAppListListener swaps in a new list when the target device
     * changes, so callers that keep the old reference stop seeing updates.
     */
    private List<AppInfo> jingpinAppList = new ArrayList<AppInfo>();
    /**
     * Start of the port search. The first port that can be bound from here upward is used.
     */
    private static int defaultPort = 21001;
    private ServerSocketThread appThread = null;
    /**
     * The port the current socket thread was started on. It is handed to every executor built
     * afterwards, including those built while an older thread is still running.
     */
    private int port = 0;
    /**
     * When true, startAppListListener builds a SimpleDeviceManager with the local address as both
     * source and target instead of looking up the connected device.
     */
    private boolean isLocalConnection = false;
    /**
     * Null until startAppListListener succeeds. Every background action checks it at run time and
     * only logs when it is null.
     */
    private BaseTvClient appServiceExecutor = null;

    public static boolean isRequestRunning = false;
    /**
     * Created once by initAppListListener2. Until then, messages from the socket are parsed and
     * dropped.
     */
    private AppStateListener appDataListener;

    /**
     * Download ids recorded whenever a running status arrives. An id is appended each time, so it
     * can appear more than once, and a success removes a single occurrence. saveDownloadIds
     * persists the list and getAppState replaces it from settings.
     */
    private List<String> downloadIds = null;

    private AppListManager() {
        appList = new ArrayList<AppInfo>();
    }

    /**
     * Stores the given context in the static field on every call, then returns the single
     * instance.
     */
    public static AppListManager getInstance(Context mContext) {
        context = mContext;
        return INSTANCE;
    }

    /**
     * Returns the first catalogue entry whose url equals the argument, or null. The argument is
     * the receiver of equals, so a null url throws NullPointerException.
     */
    private AppInfo getAppInfoByUrl(String url) {
        AppInfo ainfo = null;
        for (int i = 0; i < appList.size(); i++) {
            ainfo = appList.get(i);
            if(url.equals(ainfo.getUrl())) {
                return ainfo;
            }
        }

        return null;
    }

    /**
     * Same linear first-match search as the url lookup, keyed on package name. A null packageName
     * throws on equals.
     */
    private AppInfo getAppInfoByPackageName(String packageName) {
        AppInfo ainfo = null;
        for (int i = 0; i < appList.size(); i++) {
            ainfo = appList.get(i);
            if(packageName.equals(ainfo.getPackage_name())) {
                return ainfo;
            }
        }
        return null;
    }

    /**
     * WifiInfo gives the IPv4 address as an int with the first octet in the lowest byte. If Wi-Fi
     * reports nothing, it falls back to the eth0/wlan0 interface scan. It returns "" when
     * resolving the formatted string throws.
     */
    private String getLocalIp(){
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = "";
        try {
            ip =InetAddress.getByName(String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff),(ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff))).toString();
        } catch (Exception e1) {
            e1.printStackTrace();
            LogManager.e(TAG, "getLocalIp error : " + e1.getMessage());
        }
        if (!TextUtils.isEmpty(ip) && ip.startsWith("/")) {
            ip = ip.substring(1);
        }
        LogManager.d(TAG, "getLocalIp ip : " + ip);

        if ("0.0.0.0".equals(ip)) {
            try {
                ip = getInterfaceIp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogManager.d(TAG, "getLocalIp ip : " + ip);

        return ip;
    }

    /**
     * Looks only at interfaces named eth0 or wlan0, case-insensitively. It returns the first
     * non-loopback address whose text has no "::". If every address has "::", it returns the last
     * non-loopback one seen, and "" if there is none.
     */
    private String getInterfaceIp() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        String ip = "";
        while (interfaces.hasMoreElements()) {
            NetworkInterface nextElement = interfaces.nextElement();
            if (nextElement.getName().toLowerCase().equals("eth0")
                    || nextElement.getName().toLowerCase().equals("wlan0")) {
                Enumeration<InetAddress> inetAddresses = nextElement.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getHostAddress().toString();
                        if (!ip.contains("::")) {
                            return ip;
                        }
                    }
                }
            }
        }
        return ip;
    }

    /**
     * Binds and closes a ServerSocket on each port from the given start up to 64999 and returns
     * the first one that binds. For example, if 21001 is taken it tries 21002. It returns -1 when
     * every port fails.
     */
    protected int findFreePort(int port) {
        for (; port < 65000; port++) {
            try {
                ServerSocket server = new ServerSocket(port);
                server.close();
                return port;
            } catch (Exception ex) {
                LogManager.e(TAG, "getFreePort : ex : " + ex.getMessage());
            }
        }
        return -1;
    }


    /**
     * Builds a dialog from dialog_no_connect and does not show it. Both buttons cancel it, and the
     * help button also opens the help page in a web view.
     */
    public Dialog createNoConnectDialog(final Context ctx, String title){
        final Dialog dialog = new Dialog(ctx,R.style.MyDialog);
        // Replaces the window's default background with an empty drawable, so only the inflated
        // layout is visible.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_no_connect,null);
        TextView titleView = (TextView)view.findViewById(R.id.dialog_title);
        // A null or empty title leaves the layout's own text in place.
        if (title !=null && ! "".equals(title)) {
            titleView.setText(title);
        }
        dialog.setContentView(view);
        TextView helpTv = (TextView) view.findViewById(R.id.help);
        helpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                    IntentHelper.openWebView(ctx, CommonConfig.getHelpIndexUrl(), ctx.getString(R.string.device_manager_connect_help_title));
            }
        });
        TextView know = (TextView)view.findViewById(R.id.know);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    public enum InstallState {
        UNINSTALL,
        INSTALLING,
        INSTALLED
    }



    /**
     * Dispatch from appDataCallback: the action "get_app_list" calls onAppListLoaded, and
     * "notify_package_change" calls onAppInstalled or onAppUninstalled per item. Every other
     * action, including a missing one, calls onAppStateChanged. All calls run on the main thread.
     */
    public interface AppStateListener {
        public void onAppStateChanged(List<DownloadAppInfo> infos);
        public void onAppInstalled(DownloadAppInfo info);
        public void onAppUninstalled(DownloadAppInfo info);
        public void onAppListLoaded(List<DownloadAppInfo> infos);
    }

    /**
     * Copies the shared fields and turns the int version code into a String. State is not set, so
     * callers assign it.
     */
    public AppInfo toAppInfo(DownloadAppInfo data) {
        AppInfo info = new AppInfo();
        info.downLoadId = data.downloadId;
        info.setIcon(data.appIcon);
        info.setUrl(data.downloadUrl);
        info.setPackage_name(data.packageName);
        info.setTitle(data.title);
        info.setVersion_code(String.valueOf(data.versionCode));
        info.setVersion(data.versionName);
        return info;
    }

    /**
     * Inverse of toAppInfo. The version code is parsed with Integer.parseInt, so "120" becomes
     * 120, while a null or non-numeric code throws NumberFormatException.
     */
    public DownloadAppInfo toDownloadAppInfo(AppInfo info) {
        DownloadAppInfo data = new DownloadAppInfo();
        data.downloadId = info.downLoadId;
        data.appIcon = info.getIcon();
        data.downloadUrl = info.getUrl();
        data.packageName = info.getPackage_name();
        data.title = info.getTitle();
        data.versionCode = Integer.parseInt(info.getVersion_code());
        data.versionName = info.getVersion();
        return data;
    }

    private ServerSocketThread.DataCallback appDataCallback = new ServerSocketThread.DataCallback() {
        @Override
        public void onData(final String data) {
            // The TV's messages arrive on the socket thread; handled on the main one, as they change the lists that screens show.
            AppContext2.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
            // The JSON text is parsed into AppData on the main thread. Nothing happens when there
            // is no listener yet or the parse gives null.
            AppData appData = JSON.parseObject(data, AppData.class);
            if (appDataListener != null && appData != null) {
                if ("get_app_list".equals(appData.action)) {
                    appDataListener.onAppListLoaded(appData.downloads);
                } else if ("notify_package_change".equals(appData.action)) {
                    if (appData.downloads != null && appData.downloads.size() > 0) {
                        for(DownloadAppInfo info : appData.downloads) {
                            // Only the two status constants below are acted on. Any other status
                            // in a package-change message is skipped.
                            int status = info.status;

                            // 64: 已卸载, 32: 已安装
                            if (status == DownloadAppInfo.STATUS_UNINSTALLED) {
                                appDataListener.onAppUninstalled(info);
                            } else if (status == DownloadAppInfo.STATUS_INSTALLED) {
                                appDataListener.onAppInstalled(info);
                            }

                        }
                    }
                }
                else {
                    // Download progress messages, or any unrecognised action, land here with the
                    // whole downloads list.
                    appDataListener.onAppStateChanged(appData.downloads);
                }
            }
                }
            });
        }
    };


    /**
     * 获取整个应用列表
     */
    public List<AppInfo> getAppList(){
        // Returns the live list, not a copy, so callers see later pages appended and release
        // clearing it.
        return appList;
    }

    /**
     * Resets paging to page 1, clears the completion flag and empties the catalogue before
     * requesting, so the first page is never appended to stale entries.
     */
    public void loadFirstPage() {
        pageNum = 1;
        appListCompleted = false;
        if (appList != null) {
            appList.clear();
        } else {
            appList = new ArrayList<AppInfo>();
        }
        loadAppListPage(pageNum, pageCount);
    }

    /**
     * Asynchronous: it returns before the response arrives. The parameters shadow the static
     * fields, so this call alone never changes the shared page number. The outcome is only
     * reported through broadcasts, with one code for failure, one for new items and a separate
     * completion action.
     */
    public void loadAppListPage(final int pageNum, final int pageCount) {

        Logger.d(TAG, "applistmanager getAppListData() start , pageNum=" + pageNum + ", pageCount=" + pageCount);

        RemoteApi api = new RemoteApi();
        api.fetchAppList(new IHttpRequest.IHttpRequestCallBack<String>() {
            @Override
            public void onFailed(String failReason) {
                Log.d(TAG, "getAppListData failReason = " + failReason);
                AppContext2.getInstance().getBroadcastManager().send("AppListManager_Action", 1048581);
            }

            @Override
            public void onSuccess(HttpRequestManager<String> httpRequest) {
                AppInfoResult results = null;
                String content = httpRequest.getDataString();
                try{
                    results = JsonUtils.parseObject(content, AppInfoResult.class);
                }catch(JSONException e){
                    // Both parse failures go through onFailed, so listeners get the same failure
                    // broadcast as a network error.
                    onFailed(e.toString());
                    return;
                }catch(Exception e) {
                    onFailed(e.toString());
                    return;
                }

                if (results == null) {
                    onFailed("empty result");
                    return;
                }
                // The list counts as finished only when a page reports a total of 0. A short page
                // does not set appListCompleted.
                if (results.getTotal() == 0) {
                    appListCompleted = true;
                    AppContext2.getInstance().getBroadcastManager().send("APP_LIST_COMPLETED", 1048576);
                    return;
                }

                // The cast expects getResults to return an ArrayList. An empty or null page adds
                // nothing and sends no broadcast, so listeners hear nothing for it.
                ArrayList<AppInfo> tempList = (ArrayList<AppInfo>) results.getResults();
                if (appList != null && tempList != null && tempList.size() > 0) {
                    appList.addAll(tempList);
                    AppContext2.getInstance().getBroadcastManager().send("AppListManager_Action", 1048578);
                }
            }
        }, "", pageNum, pageCount);

        Logger.d(TAG, "applistmanager getAppListData() end");
    }

    /**
     * Runs on a new thread and reads appServiceExecutor when the thread runs, not when it is
     * called. forceDownload 0 starts a normal download, and any other value takes the forced
     * upgrade path.
     */
    public void startDownload2(final DownloadAppInfo info) {
        Logger.d(TAG, "startDownload() start , info.pkg = " + info.packageName + ", url = " + info.downloadUrl);
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (appServiceExecutor != null) {
                    if (info.forceDownload == 0) {
                        appServiceExecutor.startDownload(info);
                    } else {
                        Logger.d(TAG, "startUpgradeDownload... ");
                        appServiceExecutor.forceDownload(info);
                    }
                } else {
                    Logger.d(TAG, "startDownload(), appServiceExcutor is null");
                }
            }
        };
        thread.start();
        Logger.d(TAG, "startDownload() end");
    }

    /**
     * 同步数据,解决两处数据不一致的
     */
    public void syncState(final String checkList, AppInfo info) {
       final List<AppInfo> checkInfos = checkList.equals("JINGPINAPP") ? jingpinAppList : appList
                ;
        int index = checkInfos.indexOf(info);
        Logger.d(TAG, "synchState() , index = " + index);
        if (index >=0 && index < checkInfos.size()) {
            AppInfo ainfo = checkInfos.get(index);
            if (ainfo != null) {
                ainfo.setState(info.getState());
            }
        }
    }

    /**
     * Runs on a new thread. Each given app that has an equal catalogue entry has its version codes
     * compared as ints. For example, catalogue 120 against TV 110 marks both UPDATE and gives the
     * TV entry the catalogue url for the newer build. An equal or lower catalogue code marks the
     * catalogue entry INSTALLED.
     */
    public void compareVersion(final List<AppInfo> list) {
        Logger.d(TAG, "compareVersion() start");
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean changed = false;
                for (int j = 0; j < list.size(); j++) {
                    //temAppInfo TV端
                    AppInfo temAppInfo = list.get(j);
                    int index = appList.indexOf(temAppInfo);
                    if (index != -1) {
                        Logger.d(TAG, "temAppInfo title = " + temAppInfo.getTitle() + ", index = " + index);
                        // mAppInfo手机端
                        AppInfo mAppInfo = appList.get(index);
                        if (Integer.parseInt(mAppInfo.getVersion_code()) > Integer.parseInt(temAppInfo.getVersion_code())) {
                            mAppInfo.setState(AppInfoState.UPDATE.toString());
                            temAppInfo.setState(AppInfoState.UPDATE.toString());
                            temAppInfo.setUrl(mAppInfo.getUrl());
                            Logger.d(TAG, "mAppInfo = " + mAppInfo.getTitle());
                        } else {
                            mAppInfo.setState(AppInfoState.INSTALLED.toString());
                        }
                        changed = true;
                    }
                }
                // The two refresh actions go out only if at least one app was matched.
                if (changed) {
                    AppContext2.getInstance().getBroadcastManager().send("ACTION_UPDATE_JINGPIN_APP_LIST", 1048576);
                    AppContext2.getInstance().getBroadcastManager().send("ACTION_REFRESH_REMOTE_APP_LIST", 1048576);
                }
            }
        };
        thread.start();

        Logger.d(TAG, "compareVersion() end");
    }

    /**
     * Blocking ADB work, which checkRemoteServer and installRemoteServer run off the main thread.
     * It picks the first listed device containing the connected device's name and returns whether
     * starting the TV assistant component through ADB succeeded. It returns false when there is no
     * connected device or ADB lists none.
     */
    public boolean isRemoteServerExist() {
        boolean ret = false;
        TargetDevice tDevice = DeviceConnectionManager.getInstance().getConnectedDevice();
        if (tDevice == null) {
            Logger.d(TAG, "checkServerServiceIsExist() tDevice is null");
        } else {
            String deviceName = tDevice.getDeviceName();
            List<String> devices = AdbUtils.listConnectedDevices();
            if (devices != null && devices.size() > 0) {
                // Stays null when no listed entry contains the device name, and is passed on
                // unchanged.
                String serialer = null;
                for (String device : devices) {
                    if (!TextUtils.isEmpty(device)) {
                        if (device.contains(deviceName)) {
                            serialer = device;
                            break;
                        }
                    }
                }
                return AdbUtils.startServiceWithUser(serialer, SilenceSetUpConfig.ASSISTANT_TV_PACKAGE_NAME, SilenceSetUpConfig.ASSISTANT_TV_LANUCHER_NAME, null).isSuccess();
            } else {
                Logger.d(TAG, "checkServerServiceIsExist() devices is null");
            }
        }
        return ret;
    }


    public List<AppInfo> getJingpinAppList() {
        return jingpinAppList;
    }

    /**
     * Advances the shared page number only while the list is incomplete. After loadFirstPage the
     * next call requests page 2 of 40. It does not wait for the previous response, so two quick
     * calls request pages 2 and 3.
     */
    public void loadNextPage() {
        if (!appListCompleted) {
            pageNum++;
        }else{
            return;
        }
        loadAppListPage(pageNum, pageCount);
    }

    /**
     * Asks the executor to install the downloaded app on a new thread. onAppStateChanged calls it
     * after a download succeeds.
     */
    public void startSetup(final DownloadAppInfo info) {
        Logger.d(TAG, "startSetup() start , info.url = " + info.downloadUrl);
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (appServiceExecutor != null) {
                    appServiceExecutor.installApp(info);
                } else {
                    Logger.d(TAG, "startSetup(), appServiceExcutor is null");
                }
            }
        };
        thread.start();
        Logger.d(TAG, "startSetup() end");
    }

    /**
     * True only when a device is connected, has a selected node and reports itself connected. This
     * is the same test startAppListListener uses before building a remote executor.
     */
    public  boolean  isTargetDeviceAdbSupported() {
        TargetDevice targetDevice = DeviceConnectionManager.getInstance().getConnectedDevice();
        if (targetDevice != null && targetDevice.getSelectedNode() != null && targetDevice.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Synchronized so concurrent callers cannot create two listeners. The first call creates the
     * listener, starts the socket thread and executor, then queries saved downloads, and
     * getAppState needs the executor built first. Later calls only re-run startAppListListener,
     * which rebuilds the executor for the current device.
     */
    public synchronized void initAppListListener2() {
        if (appDataListener == null) {
            appDataListener = new AppStateListener() {
                @Override
                public  void  onAppInstalled(DownloadAppInfo data) {

                    final String packageName = data.packageName;
                    final int versionCode = data.versionCode;
                    Logger.d(TAG, "onAppInstalled() , pkg = " + packageName + ", verCode = " + versionCode);
                    // Matching is by package name against the phone catalogue, not against the TV
                    // list.
                    final AppInfo appInfo = getAppInfoByPackageName(packageName);

                            if (appInfo != null) {
                                Logger.d(TAG, "onAppInstalled() , aInfo = " + String.valueOf(appInfo));
                                // A nonzero TV version below the catalogue's means an update is
                                // available: TV 110 against catalogue 120 gives UPDATE. A version
                                // of 0 is treated as unknown and gives INSTALLED. A non-numeric
                                // catalogue code throws.
                                if (versionCode != 0 && versionCode < Integer.parseInt(appInfo.getVersion_code())) {
                                    appInfo.setState(AppInfoState.UPDATE.toString());
                                } else {
                                    appInfo.setState(AppInfoState.INSTALLED.toString());
                                }
                                //同步状态
                                syncState("JINGPINAPP", appInfo);
                                AppContext2.getInstance().getBroadcastManager().send("ACTION_UPDATE_JINGPIN_APP_LIST", 1048576);
                                // The entry is added to the TV list only if no equal entry is
                                // there, so repeated install messages do not duplicate it.
                                if (jingpinAppList != null && !jingpinAppList.contains(appInfo)) {
                                    jingpinAppList.add(appInfo);
                                }
                                AppContext2.getInstance().getBroadcastManager().send("ACTION_REFRESH_REMOTE_APP_LIST", 1048576);
                            } else {
                                // A package the catalogue does not know is not added directly.
                                // Instead the full list is requested from the TV, and the answer
                                // arrives later as onAppListLoaded.
                                getRemoteAppList2();
                        }
                }

                @Override
                public void onAppStateChanged(List<DownloadAppInfo> datas) {
                    for (int i = 0; i < datas.size(); i++) {
                        DownloadAppInfo data = datas.get(i);
                        Logger.d(TAG, "onAppStateChanged : downLoadId=" + data.downloadId + ", status=" + data.status);
                        // Progress is matched to the catalogue by download url, and the download
                        // id is saved on the matched entry for later uninstall cleanup.
                        AppInfo ainfo = getAppInfoByUrl(data.downloadUrl);
                        Logger.d(TAG, "ainfo = " + ainfo);
                        if (ainfo != null) {
                            //保存状态
                            ainfo.downLoadId = data.downloadId;
                            // 2: 下载中
                            if (data.status == DownloadAppInfo.STATUS_RUNNING) {
                                // An app already marked UPDATE keeps its update meaning while
                                // downloading, so success can later set UPDATE_INSTALLING instead
                                // of INSTALLING.
                                if (ainfo.getState().equals(AppInfoState.UPDATE.toString())) {
                                    ainfo.setState(AppInfoState.UPDATE_DOWNLOADING.toString());
                                } else {
                                    ainfo.setState(AppInfoState.DOWNLOADING.toString());
                                }
                                if (downloadIds == null) {
                                    downloadIds = new ArrayList<String>();
                                }
                                String downloadId = String.valueOf(data.downloadId);
                                downloadIds.add(downloadId);

                            // 8: 下载成功
                            } else if(data.status == DownloadAppInfo.STATUS_SUCCESSFUL) {
                                String downloadId = String.valueOf(data.downloadId);
                                if (downloadIds != null && downloadIds.contains(downloadId)) {
                                    downloadIds.remove(downloadId);
                                }
                                //判断当前应用安装状态
                                if (ainfo.getState().equals(AppInfoState.INSTALLED.toString())) {
                                    Logger.d(TAG, "onAppStateChanged() , app already installed");
                                } else {
                                    //应用不在安装中时才开始安装
                                    if (!ainfo.getState().equals(AppInfoState.INSTALLING.toString()) && !ainfo.getState().equals(AppInfoState.UPDATE_INSTALLING.toString())) {
                                        //更新
                                        if (ainfo.getState().equals(AppInfoState.UPDATE.toString())) {
                                            ainfo.setState(AppInfoState.UPDATE_INSTALLING.toString());
                                        } else {
                                            ainfo.setState(AppInfoState.INSTALLING.toString());
                                        }

                                        startSetup(data);
                                    }
                                }

                            } else if(data.status == DownloadAppInfo.STATUS_PAUSED) {
                                Logger.d(TAG, "onAppStateChanged() , info.status == DownloadAppInfo.STATUS_PAUSED 4");
                            } else if(data.status == DownloadAppInfo.STATUS_FAILED) {
                                Logger.d(TAG, "onAppStateChanged() , info.status == DownloadAppInfo.STATUS_FAILED 16");
                                // On failure the toast shows, the download task is removed on the
                                // executor and the entry returns to INSTALL so it can be
                                // downloaded again.
                                Toast.makeText(AppContext2.getInstance(), AppContext2.getInstance().getString(R.string.app_get_install_app_error), Toast.LENGTH_SHORT).show();
                                removeDownload2(data);
                                ainfo.setState(AppInfoState.INSTALL.toString());
                            }
                        }
                        //同步状态
                        int index = jingpinAppList.indexOf(ainfo);
                        if (index != -1) {
                            AppInfo temAppInfo = jingpinAppList.get(index);
                            if (temAppInfo != null) {
                                temAppInfo.setState(ainfo.getState());
                            }
                        }

                    }

                    // Sent once per message after every item is handled, even when nothing
                    // matched.
                    AppContext2.getInstance().getBroadcastManager().send("ACTION_UPDATE_JINGPIN_APP_LIST", 1048576);
                    AppContext2.getInstance().getBroadcastManager().send("ACTION_REFRESH_REMOTE_APP_LIST", 1048576);
                }


                @Override
                public  void onAppUninstalled(DownloadAppInfo data) {
                    String packageName = data.packageName;
                    Logger.d(TAG, "onAppUnInstalled() , pkg = " + packageName);
                    //卸载应用
                    AppInfo ainfo = getAppInfoByPackageName(packageName);
                    if(ainfo != null) {
                        //更新为未安装
                        ainfo.setState(AppInfoState.INSTALL.toString());
                        AppContext2.getInstance().getBroadcastManager().send("ACTION_UPDATE_JINGPIN_APP_LIST", 1048576);
                    }
                    AppInfo temAInfo = toAppInfo(data);
                    if (jingpinAppList != null && jingpinAppList.contains(temAInfo)) {
                        temAInfo = jingpinAppList.remove(jingpinAppList.indexOf(temAInfo));
                        //更新客户端UI RemoteApp left
                        AppContext2.getInstance().getBroadcastManager().send("ACTION_REFRESH_REMOTE_APP_LIST", 1048576);
                        //清除DownloadManager里面的缓存
                        if (data.downloadId == 0) {
                            data.downloadId = temAInfo.downLoadId;
                        }
                        Logger.d(TAG, "onAppUnInstalled(),downloadId = " + data.downloadId);
                        if (data.downloadId > 0) {
                            removeDownload2(data);
                    }
                    } else {
                        Logger.d(TAG, "onAppUnInstalled() remoteAppList not contains aInfo");
                    }

                }

                @Override
                public void onAppListLoaded(List<DownloadAppInfo> datas) {
                    if (jingpinAppList == null) {
                        jingpinAppList = new ArrayList<AppInfo>();
                    }

                    boolean needChack = false;
                    for (int i = 0; i < datas.size(); i++) {
                        DownloadAppInfo info = datas.get(i);

                        AppInfo ainfo = toAppInfo(info);
                        ainfo.setState(AppInfoState.INSTALLED.toString());
                        if (!jingpinAppList.contains(ainfo)) {
                            jingpinAppList.add(ainfo);
                            // 有新应用 需要更新
                            needChack = true;
                        } else {
                            Logger.d(TAG, "remoteAppList.contains " + ainfo.getPackage_name());
                        }
                    }

                    if (jingpinAppList!=null && jingpinAppList.size()>0) {
                        AppContext2.getInstance().getBroadcastManager().send("ACTION_REFRESH_REMOTE_APP_LIST", 1048576);
                    }

                    // The version comparison runs only when something new was added, and it runs
                    // on its own thread over the whole TV list.
                    if (needChack){
                        compareVersion(jingpinAppList);
                    }
                }
            };
            startAppListListener();
            getAppState();
                } else {
            startAppListListener();
            Logger.d(TAG, "initAppListListener(), appDataListener is not null");
        }

    }


    /**
     * Asks the executor to uninstall on a new thread. The result reaches onAppUninstalled when the
     * TV sends a package-change message.
     */
    public void uninstall(final DownloadAppInfo info) {
        Logger.d(TAG, "unInstall() start , info.url = " + info.downloadUrl);
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (appServiceExecutor != null) {
                    appServiceExecutor.uninstallApp(info);
                } else {
                    Logger.d(TAG, "unInstall(), appServiceExcutor is null");
                }
            }
        };
        thread.start();
        Logger.d(TAG, "unInstall() end");
    }



    /**
     * Keeps a running socket thread and its port. Otherwise it searches from 21001 and starts a
     * new thread there. The executor is rebuilt on every call. The early returns leave the
     * previous executor in place.
     */
    public void startAppListListener() {
        if (appThread != null && appThread.isRunning()) {
            Logger.d(TAG, "startAppListListener() , appThread.isRunning()...");
        } else {
        // The port changes only when a new thread is started, so a rebuilt executor always gets
        // the port of the thread that is actually listening.
        port = findFreePort(defaultPort);
        appThread = new ServerSocketThread(appDataCallback, port);
        appThread.start();
        }

        if (isLocalConnection) {
            appServiceExecutor = new SimpleDeviceManager(getLocalIp(), port, context, getLocalIp());
        } else {
            TargetDevice tDevice = DeviceConnectionManager.getInstance().getConnectedDevice();
            if (tDevice == null || tDevice.getSelectedNode() == null || ! tDevice.isConnected()) {
                Logger.d(TAG, "startAppListListener() , TargetDevice is null or not SupportADB");
                return;
            } else {
                // The device name serves as the target address for the executor.
                String targetIp = tDevice.getDeviceName();
                if(targetIp != null){
                    // Another box: its own list, in a new object (the remote list's adapter shows the old one until the new one is sent)
                    if (appServiceExecutor != null && !targetIp.equals(appServiceExecutor.deviceFilter)) {
                        jingpinAppList = new ArrayList<AppInfo>();
                    }
                    appServiceExecutor = new DeviceSearchManager(getLocalIp(), port, context, targetIp);
                    appServiceExecutor.setRemote(SilenceSetUpConfig.ASSISTANT_TV_PACKAGE_NAME, SilenceSetUpConfig.ASSISTANT_TV_LANUCHER_NAME);
                } else {
                    Logger.d(TAG, "targetIp is null");
                    return;
                }

            }
        }
    }


    //清除任务
    public void removeDownload2(final DownloadAppInfo info) {
        Logger.d(TAG, "removeDownload(), start , info.downloadId = " + info.downloadId);
        new Thread(){
            public void run() {
                if (appServiceExecutor != null) {
                    appServiceExecutor.stopDownload(info);
                } else {
                    Logger.d(TAG, "resumeDownload(), appServiceExcutor is null");
                }
            }
        }.start();
        Logger.d(TAG, "removeDownload(), end");
    }


    /**
     * 保存下载任务id
     */
    public void saveDownloadIds() {
        Logger.d(TAG, "saveDownLoadIds() start");
        AppContext2.getInstance().settings.setDownloadIds(downloadIds);
        Logger.d(TAG, "downloadIds = " + downloadIds);
        Logger.d(TAG, "saveDownLoadIds() end");
    }

    // 初始化教去取下载状态
    public void getAppState() {
        Logger.d(TAG, "getAppState() start");
        if(appServiceExecutor != null) {
            downloadIds = AppContext2.getInstance().settings.getDownloadIds();
            Logger.d(TAG, "downloadIds = " + downloadIds);
            if (downloadIds == null || downloadIds.size() == 0) {
                return;
            }
            StringBuilder sbd = new StringBuilder();

            for (int i = 0; i < downloadIds.size(); i++) {
                sbd.append(downloadIds.get(i));
                if (i < downloadIds.size() - 1) {
                    sbd.append(",");
                }
            }
            Logger.d(TAG, "sbd = " + sbd.toString());
            // A list holding only an empty string still joins to "", which is skipped here.
            if (! "".equals(sbd.toString())) {
                appServiceExecutor.queryDownloads(sbd.toString());
            }
        }else {
            Logger.d(TAG, "getAppState() , appServiceExcutor is null");
        }
        Logger.d(TAG, "getAppState() end");
    }

    //远程应用列表
    public void getRemoteAppList2() {
        new Thread() {
            @Override
            public void run() {
                Logger.d(TAG, "getRemoteAppList() start");
                if(appServiceExecutor != null) {
                    appServiceExecutor.requestAppList();
                }else {
                    Logger.d(TAG, "getRemoteAppList(), appServiceExcutor is null");
                }
                Logger.d(TAG, "getRemoteAppList() end");
            }
        }.start();
    }

    // adb 检查tv服务是否安装
    public void checkRemoteServer() {
        new Thread() {
            @Override
            public void run() {
                boolean isExist = isRemoteServerExist();
                Logger.d(TAG, "isRemoteServerisExist () isExist = " + isExist);
                if (isExist) {
                    AppContext2.getInstance().getBroadcastManager().send("ACTION_TV_SERVER_INSTALLED",1048576);
                } else {
                    installRemoteServer();
                }
            }
        }.start();
    }

    // 安装tv服务,完成后检查是否已安装
    public void installRemoteServer() {
        new Thread() {
            @Override
            public void run() {
                Logger.d(TAG, "installRemoteServer () start");
                final TargetDevice tDevice = DeviceConnectionManager.getInstance().getConnectedDevice();
                if (tDevice == null || tDevice.getSelectedNode() == null) {
                    Logger.d(TAG, "installRemoteServer () TargetDevice is null");
                    return;
                }
                final String ip = tDevice.getSelectedNode().getIpAddress();
                AssistantService.AutoSetupListener autoSetupListener = new AssistantService.AutoSetupListener() {
                    @Override
                    public void onSetupResult(String deviceSerial, AssistantService.SilenceResult result) {
                        // Results for other devices are ignored. The serial is compared with the
                        // node's IP address, and the ADB check is repeated before success is
                        // broadcast.
                        if (deviceSerial.equals(ip)) {
                            boolean isExist = isRemoteServerExist();
                            if (isExist) {
                                AppContext2.getInstance().getBroadcastManager().send("ACTION_TV_SERVER_INSTALLED",1048576);
                            } else {
                                Logger.d(TAG, "installRemoteServer, onChange() isExist == false");
                            }
                        }
                    }
                };

                AssistantService.getInstance().setAutoSetupListener(autoSetupListener);
                List<ServiceNode>setupDevices = new ArrayList<ServiceNode>();
                setupDevices.add(tDevice.getSelectedNode());
                AssistantService.getInstance().startAutoSetup(setupDevices);
                Logger.d(TAG, "installRemoteServer () end");
            }
        }.start();
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {

    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        // Adds nothing to the base handling.
        super.onReceive(action, type, bundle);
    }



    @Override
    protected void release() {
        appList.clear();
        super.release();
    }

}
