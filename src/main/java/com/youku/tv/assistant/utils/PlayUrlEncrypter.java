/*
 * Returns the URL to use for playback. Empty input gives an empty string. When the stream's sid
 * data lacks any of token, sid or oip, the URL is returned unchanged. Otherwise the result comes
 * from AntiPiracy.genEncyptUrl, given the raw aes resource, sid, vid, token, oip and the app guid.
 * Any failure during generation falls back to the original URL.
 */
package com.youku.tv.assistant.utils;

import android.text.TextUtils;

import com.youku.smart.assistant.R;
import com.youku.tv.antipiracy.AntiPiracy;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.AppInfo2;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.models.VideoUrlBean;

/**
 * 播放地址加密
 *
 */
public class PlayUrlEncrypter {
    public static final String TAG = PlayUrlEncrypter.class.getSimpleName();

    public static String encryptUrl(String urlStr, VideoUrlBean urlBean) {
        String encryptUrl = "";
        if (TextUtils.isEmpty(urlStr)) {
            FileLogger.error(TAG, "genEncyptUrl playUrl is null.");
            encryptUrl = "";
        } else if (!isEncryptable(urlBean.sid)) {
            FileLogger.debug(TAG, "don't ecnyp, return playUrl.");
            encryptUrl = urlStr;
        } else {
            StringBuilder sb = new StringBuilder();
            try {
                if (urlBean != null && urlBean.sid != null && !TextUtils.isEmpty(urlStr)) {
                    String vid = urlBean.vid;
                    // The bean's vid is used only if it appears in the URL; otherwise it is read
                    // from the "vid=" parameter, which yields null when the URL has none.
                    if (TextUtils.isEmpty(vid) || urlStr.indexOf(vid) == -1) {
                        vid = extractParam(urlStr, "vid=", "&");
                    }
                    String sid = urlBean.sid.sid;
                    AntiPiracy.setCtype("30");
                    sb.append(AntiPiracy.genEncyptUrl(AppContext2.getInstance().getResources().openRawResource(R
                                    .raw.aes),
                            urlStr, sid,
                            vid, urlBean.sid.token, urlBean.sid.oip, AppInfo2.guid));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An exception or an empty result leaves sb empty, so the unmodified URL is returned.
            if (sb.length() == 0) {
                sb.append(urlStr);
            }
            encryptUrl = sb.toString();
        }
        return encryptUrl;
    }

    /**
     * Returns the text after the first key up to the next end, or to the end of the URL if end is
     * absent, and null if key is absent. For example, "p?vid=ab&c=1" with "vid=" and "&" gives
     * "ab".
     */
    private static synchronized String extractParam(String url, String key, String end) {
        String r = null;
        try {
            int index = url.indexOf(key);
            if (index != -1) {
                r = url.substring(index + key.length());
                index = r.indexOf(end);
                if (index != -1) {
                    r = r.substring(0, index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * token、sid、oip 都不为空时才加密
     **/
    private static boolean isEncryptable(VideoUrlBean.VideoSid sidData) {
        boolean isEncyp = false;

        if (sidData == null) {
            FileLogger.error(TAG, "isEncyp sidData is null, false.");
        } else if (!TextUtils.isEmpty(sidData.token)
                && !TextUtils.isEmpty(sidData.sid)
                && !TextUtils.isEmpty(sidData.oip)) {
            FileLogger.debug(TAG, "isEncyp true.");
            isEncyp = true;
        } else {
            FileLogger.error(TAG, "isEncyp token is null, false.");
        }
        return isEncyp;
    }
}
