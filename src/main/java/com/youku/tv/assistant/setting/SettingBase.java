/*
 * Base for the settings classes: opens one PrefsHelper over the named preferences file and shares
 * it with subclasses through the protected prefs field.
 */
package com.youku.tv.assistant.setting;

import android.content.Context;

import com.youku.tv.assistant.utils.PrefsHelper;

public abstract class SettingBase {

    protected String prefsName;
    protected PrefsHelper prefs;

    public SettingBase(Context context, String prefsName) {
        this.prefsName = prefsName;
        this.prefs = new PrefsHelper(context, this.prefsName);
    }
    
}
