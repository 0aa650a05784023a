/*
 * Tracks whether the app is starting for the first time under its current version, keeping one
 * boolean per version in the preferences file that SettingBase opens. The read and the write both
 * build their key through getFirstStartKey. A new version name therefore yields a fresh key that
 * reads as true until setFirstStartUp stores false.
 */
package com.youku.tv.assistant.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.youku.tv.assistant.common.AppInfo2;
import com.youku.tv.assistant.common.logger.FileLogger;

public class AppSetting extends SettingBase {

    private Context context;
    
    public AppSetting(Context context, String prefsName) {
        super(context, prefsName);
        this.context = context;
    }

    /**
     * Appends the version name to APP_FIRST_START, trying AppInfo2.versionName first and the
     * package manager's versionName second; e.g. version 2.1 gives APP_FIRST_START2.1. If both are
     * empty, or the lookup throws and leaves pi null, the bare prefix is used and all versions
     * share one flag.
     */
    private String getFirstStartKey() {
        String key;
        if (!TextUtils.isEmpty(AppInfo2.versionName)) {
            key = "APP_FIRST_START" + AppInfo2.versionName;
        } else {
            PackageInfo pi = null;
            try {
                pi = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pi != null && !TextUtils.isEmpty(pi.versionName)) {
                key = "APP_FIRST_START" + pi.versionName;
            } else {
                key = "APP_FIRST_START";
            }
        }
        
        return key;
    }
    
    public boolean isFirstStartUp() {
        String key = getFirstStartKey();
        // Defaults to true, so a key never written counts as a first start.
        boolean isFirst = prefs.getBoolean(key, true);
        FileLogger.debug("AppSetting", "isFirstStartUp key : " + key + " , isFirst : " + isFirst);
        return isFirst;
    }
    
    public boolean setFirstStartUp(boolean isFirst) {
        String key = getFirstStartKey();
        
        FileLogger.debug("AppSetting", "setFirstStartUp key : " + key + " , first : " + isFirst);
        
        return prefs.putBoolean(key, isFirst);
    }

}
