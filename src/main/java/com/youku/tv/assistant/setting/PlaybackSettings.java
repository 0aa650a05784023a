/*
 * Persists playback-related state in the preferences file opened by SettingBase: a play-record
 * update count, the current play item, user info and cookie, download ids, resolution and two
 * first-time flags. Objects are stored as JSON strings, and each getter parses with the same JSON
 * library its matching setter wrote with. Getters return null or a default when the key is absent.
 */
package com.youku.tv.assistant.setting;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.youku.multiscreensdk.common.utils.JsonUtils;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.UserInfo;

import java.util.List;

public class PlaybackSettings extends SettingBase {

    public PlaybackSettings(Context context, String prefsName) {
        super(context, prefsName);
    }

    public int getPlayRecordUpdateCount() {
        return prefs.getInt("SETTING_PLAYRECORD_UPDATE_COUNT", 0);
    }
    
    /**
     * A missing or empty string returns null without parsing; otherwise the stored JSON becomes a
     * PlayInfoBean through JsonUtils, matching setCurrentPlay.
     */
    public PlayInfoBean getCurrentPlay() {
        String data = prefs.getString("SETTING_CURRENT_PLAY", "");
        if (data != null && !"".equals(data)) {
            PlayInfoBean object = JsonUtils.parseObject(data, PlayInfoBean.class);
            return object;
        }
        return null;
    }
    
    public UserInfo getUserInfo() {
        // Uses fastjson's JSON on both sides, unlike the JsonUtils pair used for the current play;
        // a null or empty stored value returns null.
        String data = prefs.getString("SETTING_USER_INFO", null);
        if (!TextUtils.isEmpty(data)) {
            return JSON.parseObject(data, UserInfo.class);
        }
        return null;
    }
    
    public String getUserCookie() {
        return prefs.getString("SETTING_USER_COOKIE", null);
    }
    
    public List<String> getDownloadIds() {
        String data = prefs.getString("SETTING_DOWNLOAD_IDS", "");
        if (data != null && !"".equals(data)) {
            // The target type passed is the raw List class, and the result is returned as
            // List<String>; an absent or empty value gives null, not an empty list.
            List<String> ids = JsonUtils.parseObject(data, List.class);
            return ids;
        }
        return null;
    }

    public void setPlayRecordUpdateCount(int count) {
        prefs.putInt("SETTING_PLAYRECORD_UPDATE_COUNT",
                count);
    }
    
    public void setCurrentPlay(PlayInfoBean info) {
        String data = JsonUtils.toJson(info);
        prefs.putString("SETTING_CURRENT_PLAY", data);
    }
    
    public void setUserInfo(UserInfo info) {
        // A null info is stored as null instead of being serialised, and getUserInfo turns a null
        // or empty stored value back into null.
        if (info != null) {
            prefs.putString("SETTING_USER_INFO",
                    JSON.toJSONString(info));
        } else {
            prefs.putString("SETTING_USER_INFO", null);
        }
    }
    
    public void setUserCookie(String cookie) {
        prefs.putString("SETTING_USER_COOKIE", cookie);
    }
    
    public void setDownloadIds(List<String> ids) {
        String data = JsonUtils.toJson(ids);
        prefs.putString("SETTING_DOWNLOAD_IDS", data);
    }

    public void setFirstInPlaylist(boolean firstInPlaylist) {
        prefs.putBoolean("SETTING_ISFIRST_IN_PLAYLIST", firstInPlaylist);
    }
    
    public boolean isFirstInPlaylist() {
        // Defaults to true until setFirstInPlaylist stores a value.
        boolean firstInPlaylist = prefs.getBoolean("SETTING_ISFIRST_IN_PLAYLIST", true);
        return firstInPlaylist;
    }
    
    public int getCurrentResolution() {
        // When nothing is stored, -1 stands for unset and is replaced by the
        // R.string.common_clarity_high resource id, so callers get a string resource id in that
        // case.
        int res = prefs.getInt("SETTING_CURRENT_RESOLUTION", -1);
        if (res == -1) {
            res = R.string.common_clarity_high;
        }
        return res;
    }
    
    public void setFirstPlayVideoInVirtualController(boolean isFirst) {
        prefs.putBoolean("SETTING_ISFIRST_PLAY_VIDEO_IN_VIRTUAL_CONTROLLER", isFirst);
    }
    
    public boolean isFirstPlayVideoInVirtualController() {
        // Defaults to true until setFirstPlayVideoInVirtualController stores a value.
        boolean isFirst = prefs.getBoolean("SETTING_ISFIRST_PLAY_VIDEO_IN_VIRTUAL_CONTROLLER", true);
        return isFirst;
    }
}
