/*
 * Sends usage statistics and crash reports over HTTP through one shared instance. Each report
 * starts from CommonConfig.getStatisUrl(), appends query parameters such as action, from, showid
 * and vid, strips every space, and goes out as a GET whose result is only logged. Crash reports
 * instead go out as a POST carrying a formatted stack trace, then hand the crash to the caller's
 * callback on a new thread. The public static playFrom, default playlist, is read by both play
 * reports as their from value, so it must hold the right source before they run.
 */
package com.youku.tv.assistant.statis;

import android.text.TextUtils;

import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.utils.DmrIDUtil;
import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.tv.assistant.common.CommonConfig;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.core.crash.CrashCallback;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.models.VideoUrlBean;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StatisManager2 {

    private static final StatisManager2 INSTANCE = new StatisManager2();

    /**
     * Stamps each level of a crash report with local time in this pattern.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Source written as the from parameter of both play reports; public and static so callers can
     * set it before reporting.
     */
    public static FromType playFrom = FromType.playlist;

    private StatisManager2() {
    }

    public static StatisManager2 getInstance() {
        return INSTANCE;
    }
    
    /**
     * Shared callback for GET reports; failures and responses are only logged and nothing is
     * retried.
     */
    IHttpRequest.IHttpRequestCallBack<String> statisCallback = new IHttpRequest.IHttpRequestCallBack<String>() {

        @Override
        public void onFailed(String msg) {
            FileLogger.debug("StatisManager", "onFailed msg " + msg);
        }

        @Override
        public void onSuccess(HttpRequestManager<String> result) {
            FileLogger.debug("StatisManager", "onSuccess");
            if (result != null && !TextUtils.isEmpty(result.getDataString())) {
                FileLogger.debug("StatisManager", "onSuccess data : " + result.getDataString());
            }
        }
    };

    /**
     * Appends the date, the throwable's toString, and one line per stack frame in the form "at
     * Class.method(File:line)", or "(Native Method)" for native frames. It then recurses on the
     * cause, so the chain is listed outermost first, each level with its own date line. Every
     * level appends to the same builder, logs the text so far and returns it, so the outermost
     * return holds the whole chain.
     */
    private static String buildCrashInfo(StringBuilder sb, Throwable ex) {

        sb.append("Date = " + dateFormat.format(new Date())).append("\r\n");
        sb.append(ex).append("\r\n");

        StackTraceElement[] stackTrace = ex.getStackTrace();
        for (StackTraceElement element : stackTrace) {
            sb.append("        ").append("at ").append(element.getClassName())
                    .append(".").append(element.getMethodName()).append("(");
            if (element.isNativeMethod()) {
                sb.append("Native Method");
            } else {
                sb.append(element.getFileName()).append(":")
                        .append(element.getLineNumber());
            }
            sb.append(")").append("\r\n");
        }

        Throwable cause = ex.getCause();
        if (cause != null) {
            buildCrashInfo(sb, cause);
        }
        LogManager.d("StatisManager", "crashInfo = " +  sb.toString());
        return sb.toString();
    }

    /**
     * Sets connect and read timeouts of 10 000 ms each and an expires extra of 600 000 ms, i.e.
     * ten minutes.
     */
    private static void applyTimeouts(HttpIntent request) {
        request.putExtra("connect_timeout", 10 * 1000);
        request.putExtra("read_timeout", 10 * 1000);
        request.putExtra("expires", 10 * 60 * 1000);
    }

    /**
     * 发送统计
     */
    private void sendStatisUrl(String url) {
        // Sends a GET whose outcome reaches statisCallback, which only logs it.
        FileLogger.debug("StatisManager", "sendStatisUrl url : " + url);
        HttpIntent request = new HttpIntent(url);
        request.putExtra("method", "GET");
        applyTimeouts(request);
        new HttpRequestManager<String>().request(request, statisCallback, false, null);
    }

    /**
     * 用post方式发送信息统计接口
     */
    private void postStatisUrl(String url, Map<String, String> params,
            IHttpRequest.IHttpRequestCallBack<String> back) {
        FileLogger.debug("StatisManager", "postStatisUrl url : " + url);
        HttpIntent request = new HttpIntent(url);
        applyTimeouts(request);
        request.putExtra("method", "POST");
        // setParams is called only for a non-null, non-empty map, so an empty map sends the POST
        // without parameters.
        if (params != null && !params.isEmpty()) {
            request.setParams(params);
        }
        new HttpRequestManager<String>().request(request, back, false, null);
    }

    /**
     * 播放VV开始的接口
     */
    public void reportPlayVVStart(VideoUrlBean mPlayVo, String showid) {
        FileLogger.debug("StatisManager", "playVVStart from : " + playFrom);
        String vid = "";
        String title = "";
        // A null bean reports empty vid and title values.
        vid = mPlayVo != null ? mPlayVo.vid : "";
        title = mPlayVo != null ? mPlayVo.title : "";
        try {
            // Only a non-empty title is URL-encoded as UTF-8; if encoding throws, the raw title is
            // kept.
            if (!TextUtils.isEmpty(title)) {
                title = URLEncoder.encode(title, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(CommonConfig.getStatisUrl()).append("&action=").append(ActionType.play)
                .append("&from=").append(playFrom).append("&showid=")
                .append(showid).append("&vid=").append(vid).append("&title=")
                .append(title).append("&eventType=").append("playVVStart");

        // Every space in the whole URL is removed, including any in showid or the base URL; an
        // encoded title has none left, since URLEncoder writes spaces as '+'.
        sendStatisUrl(buffer.toString().replace(" ", ""));
    }

    /**
     * Reports a click with only action=click and the given source; playFrom is not read here.
     */
    public void reportClickVV(FromType fromtype) {
        FileLogger.debug("StatisManager", "clickVV from " + fromtype);
        StringBuffer buffer = new StringBuffer();
        buffer.append(CommonConfig.getStatisUrl()).append("&action=").append(ActionType.click)
                .append("&from=").append(fromtype);
        sendStatisUrl(buffer.toString().replace(" ", ""));
    }

    /**
     * Posts the text from buildCrashInfo as the crashinfo parameter; that text is built on the
     * caller's thread before the request starts. Whether the POST succeeds or fails,
     * callback.onCrash receives the original thread and throwable on a newly started thread. A
     * null callback means nothing follows the log line.
     */
    public void reportCrash(final Thread thread, final Throwable throwable, final CrashCallback callback) {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(CommonConfig.getStatisUrl()).append("&action=").append(ActionType.crash);
        Map<String, String> map = new HashMap<String, String>();
        map.put("crashinfo", buildCrashInfo(new StringBuilder(), throwable));
        postStatisUrl(buffer.toString().replace(" ", ""), map, new IHttpRequest.IHttpRequestCallBack<String>(){

            @Override
            public void onFailed(String failReason) {
                LogManager.d("StatisManager", "crash info send onFailed.");
                if (callback != null) {
                    new Thread() {
                        public void run() {
                            callback.onCrash(thread, throwable);
                        }
                    }.start();
                }

            }

            @Override
            public void onSuccess(HttpRequestManager<String> requestManager) {
                LogManager.d("StatisManager", "crash info send onSuccess.");
                if (callback != null) {
                    new Thread() {
                        public void run() {
                            callback.onCrash(thread, throwable);
                        }
                    }.start();
                }
            }
            
        });
    }

    /**
     * 真实播放vv统计 的接口
     */
    public void reportPlayRealVVStart(VideoUrlBean mPlayVo, String showid) {
        String vid = "";
        String title = "";
        vid = mPlayVo != null ? mPlayVo.vid : "";
        title = mPlayVo != null ? mPlayVo.title : "";
        try {
            if (!TextUtils.isEmpty(title)) {
                title = URLEncoder.encode(title, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Defaults to 1. It becomes 0 only when a device is connected, that device has a default
        // service node, and the node's id matches DmrIDUtil's default pattern. For example, with
        // no connected device the report carries targetDeviceType=1.
        int targetDeviceType = 1;
        TargetDevice targetDevice = DeviceConnectionManager.getInstance().getConnectedDevice();
        if (targetDevice != null) {
            ServiceNode serviceNode = targetDevice.getDefaultNode();
            if (serviceNode != null) {
                String id = serviceNode.getId();
                if (DmrIDUtil.matchDefaultPattern(id)) {
                    targetDeviceType = 0;
                }
            }
        }

        FileLogger.debug("StatisManager", "playRealVVStart from : " + playFrom + " , targetDeviceType : " + targetDeviceType);
        StringBuffer buffer = new StringBuffer();
        // Same parameters as reportPlayVVStart, with eventType playRealVVStart and an added
        // targetDeviceType; action is play in both.
        buffer.append(CommonConfig.getStatisUrl()).append("&action=").append(ActionType.play)
                .append("&from=").append(playFrom).append("&showid=")
                .append(showid).append("&vid=").append(vid).append("&title=")
                .append(title).append("&eventType=").append("playRealVVStart")
                .append("&targetDeviceType=").append(targetDeviceType);

        sendStatisUrl(buffer.toString().replace(" ", ""));
    }
}
