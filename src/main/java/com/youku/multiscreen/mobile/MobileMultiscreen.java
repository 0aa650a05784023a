/*
 * A lazily created singleton wraps the multiscreen client service. The first getInstance call
 * initialises that service and builds a scheduled thread pool, a heartbeat map and a node list,
 * which callers then reach through getters. startMultiscreenService can start discovery of
 * YOUKUPLAY services, the silent auto-setup flow, or both. initAppInfo passes third-party app
 * details from a Bundle to the client service. Auto-setup waits for an asynchronous config
 * callback and runs at most once per detect interval, keeping its last run time in preferences.
 */
package com.youku.multiscreen.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.youku.multiscreen.mobile.gesture.GestureControllerActivity;
import com.youku.multiscreen.mobile.gesture.ServiceNodeWrapperList;
import com.youku.multiscreen.mobile.util.CommonUtils;
import com.youku.multiscreen.mobile.util.PreferenceUtil;
import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.multiscreensdk.client.api.SilenceSetUpConfig;
import com.youku.multiscreensdk.client.silence.SilenceSetUpConfigListener;
import com.youku.multiscreensdk.client.silence.SilenceSetupEntryPoint;
import com.youku.multiscreensdk.common.config.Constants;
import com.youku.multiscreensdk.common.servicenode.ServiceType;
import com.youku.multiscreensdk.common.utils.log.LogManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class MobileMultiscreen {

    private static final String TAG = "MobileMultiscreen";
    private static final String EMPTY = "";
    private ScheduledExecutorService scheduledService;
    private Map<String, Long> hearBeatMap;
    private ServiceNodeWrapperList serviceNodeWrapperList;

    // default multiscreen pid, used when none is passed to initAppInfo
    private static final String PID = "YOUR_MULTISCREEN_PID";
    /**
     * This is the thread count for both places that create the scheduled pool.
     */
    private static final int corePoolSize = 10;
    /**
     * Both startSearchDevices and stopSearchDevices set this to true.
     */
    public AtomicBoolean haveSearchedBefore = new AtomicBoolean(false);

    private static MobileMultiscreen instance;
    /**
     * The instance of the MultiscreenClientService.
     */
    private MultiScreenClientService multiScreenClientService;

    private MobileMultiscreen() {
    }

    /**
     * This runs once, from getInstance. The context is only handed to the client service's init
     * and is not kept here.
     */
    private MobileMultiscreen(Context context) {
        multiScreenClientService = MultiScreenClientService.getInstance();
        multiScreenClientService.init(context);
        haveSearchedBefore.set(false);
        // 创建定时线程池,多线程，并行
        scheduledService = Executors.newScheduledThreadPool(corePoolSize);
        hearBeatMap = new ConcurrentHashMap<String, Long>();
        serviceNodeWrapperList = new ServiceNodeWrapperList();
    }

    /**
     * Double-checked creation. The context from the first call builds the instance, and contexts
     * passed on later calls are ignored.
     */
    public static MobileMultiscreen getInstance(Context context) {
        if (instance == null) {
            synchronized (MobileMultiscreen.class) {
                if (instance == null) {
                    instance = new MobileMultiscreen(context);
                }
            }
        }

        return instance;
    }

    /**
     * This writes a static flag, so it takes effect whether or not an instance exists.
     */
    public static void setShowLog(boolean isOpen) {
        Constants.DEBUG = isOpen;
    }

    public static void setRelease(boolean release) {
        Constants.RELEASE = release;
    }

    public void closeMdns() {
        multiScreenClientService.closeDefaultMDNS();
    }

    /**
     * The context argument is not used here. Discovery is requested for the YOUKUPLAY type with
     * null as the second argument.
     */
    public void startSearchDevices(Context context) {
        multiScreenClientService.searchServicesByType(ServiceType.YOUKUPLAY, null);
        haveSearchedBefore.set(true);
    }

    /**
     * This also sets the flag to true, so after either call the flag is true and does not show
     * whether discovery is running now.
     */
    public void stopSearchDevices(Context context) {
        multiScreenClientService.stopServiceDiscoveryByType(ServiceType.YOUKUPLAY);
        haveSearchedBefore.set(true);
    }

    /**
     * Setup starts only inside the config callback, and only when silent setup is allowed and more
     * than the detect interval has passed since the stored time. For example, with last 1000 and
     * interval 60000, at now 61000 the difference equals the interval and nothing runs; at 61001
     * setup runs.
     */
    public void startAutoSetup(final Context context) {
        SilenceSetUpConfig.getInstance().initSilenceConfig(new SilenceSetUpConfigListener() {
            @Override
            public void onComplte() {
                LogManager.d("TestClientMainActivity", "onComplte");
                if (SilenceSetUpConfig.canSilenceSetUp()) {
                    long lastAutoSilenceSetUpTime = PreferenceUtil.getLastAutoSilenceSetUpTime(context);
                    long now = System.currentTimeMillis();
                    long detectIntervalMillis = SilenceSetUpConfig.getDetectInterval();
                    LogManager.d(TAG, "lastSienceSetUp = " + lastAutoSilenceSetUpTime + " , detectInterval = " + detectIntervalMillis);

                    if (now - lastAutoSilenceSetUpTime > detectIntervalMillis) {
                        LogManager.d(TAG, "exec auto setup = " + lastAutoSilenceSetUpTime);
                        // The time is stored before setup starts, so a setup that then fails still
                        // counts toward the next interval check.
                        PreferenceUtil.setLastAutoSilenceSetUpTime(context, now);
                        //start to do silence set up
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_silence_setup_entrypoint", SilenceSetupEntryPoint.ENTRY_APP_START.getValue());
                        // The bundle marks this run with the app-start entry point value under the
                        // key the client service reads.
                        multiScreenClientService.startAutoSetup(context, bundle);
                    }
                }
            }
        });
    }

    /**
     * This returns this so calls can chain. With isMultiscreenOpen false, the other two flags are
     * ignored and nothing starts.
     */
    public MobileMultiscreen startMultiscreenService(Context context, boolean isMultiscreenOpen, boolean preSearch, boolean autoSetup) {

        if (isMultiscreenOpen) {
            if (preSearch) {
                //create mdns listeners and search
                startSearchDevices(context);
            }
            if (autoSetup) {
                //try auto set up
                startAutoSetup(context);
            }
        }

        return this;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context such as the
     * application context. The "from" extra carries the caller's label.
     */
    public void toGestureController(Context context, String from) {
        Intent intent = new Intent(context, GestureControllerActivity.class);
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Each key that is absent falls back to an empty string, except the multiscreen pid, which
     * falls back to the PID constant.
     */
    public MobileMultiscreen initAppInfo(Bundle info) {
        String thirdAppPid = null;
        String thirdAppGuid = null;
        String productName = null;
        String versionName = null;
        String pid = null;
        thirdAppPid = CommonUtils.getString(info, ParamKey.THIRD_APP_PID.toString(), EMPTY);
        thirdAppGuid = CommonUtils.getString(info, ParamKey.THIRD_APP_GUID.toString(), EMPTY);
        productName = CommonUtils.getString(info, ParamKey.THIRD_APP_PRODUCT.toString(), EMPTY);
        versionName = CommonUtils.getString(info, ParamKey.THIRD_APP_VERSION_NAME.toString(), EMPTY);
        pid = CommonUtils.getString(info, ParamKey.MULTISCREEN_PID.toString(), PID);

        multiScreenClientService.initThirdPartyAppInfo(thirdAppPid, thirdAppGuid, productName, versionName, pid);

        return this;
    }

    /**
     * initAppInfo reads the Bundle using each constant's name, taken from toString, as the key.
     */
    public enum ParamKey {
        /**
         * PId value of the local terminal,it represents the type of terminal.
         */
        THIRD_APP_PID,
        /**
         * GUID value of the local terminal, it represents the identity of terminal.This value can be the uuid of the app,the imei number of the device or others which can distinguish the terminal.<br>
         * if you do't specify this value, an empty string will be used.
         */
        THIRD_APP_GUID,
        /**
         * product name of current app,it represents the category of terminal.E.g. "youku"
         */
        THIRD_APP_PRODUCT,
        /**
         * app version name,it represents the version number of the terminal. such as "7.9.1".note it's version name instead of version code.
         */
        THIRD_APP_VERSION_NAME,
        /**
         * multiscreen pid; a default one is used if not specified.
         */
        MULTISCREEN_PID
    }

    /**
     * get the scheduled executor service.
     */
    public ScheduledExecutorService getScheduledService() {
        // A pool that has been shut down is replaced by a new one with corePoolSize threads.
        // Callers that kept the old reference still hold the old pool.
        if (scheduledService.isShutdown() || scheduledService.isTerminated()) {
            // 创建定时线程池,多线程，并行
            scheduledService = Executors.newScheduledThreadPool(corePoolSize);
        }
        return scheduledService;
    }

    public Map<String, Long> getHeartBeatMap() {
        // The map is rebuilt only if the field is null. A ConcurrentHashMap allows concurrent
        // updates without outside locking but rejects null keys and values.
        if (hearBeatMap == null) {
            hearBeatMap = new ConcurrentHashMap<String, Long>();
        }
        return hearBeatMap;
    }

    /**
     * This returns the one list built in the constructor, which this class never replaces.
     */
    public ServiceNodeWrapperList getCachedServiceNodeWrapperList() {
        return serviceNodeWrapperList;
    }
}
