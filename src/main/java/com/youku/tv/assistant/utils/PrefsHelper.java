/*
 * Wraps one named private SharedPreferences file per instance. Getters return def when a key is
 * absent, and each put opens its own editor and commits a single value.
 */
package com.youku.tv.assistant.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private SharedPreferences prefs;

    public PrefsHelper(Context context, String name) {
        // The caller chooses the file name, so two helpers built with the same name read and write
        // the same data.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(final String name, final int def) {
        return prefs.getInt(name, def);
    }

    public String getString(final String name, final String def) {
        return prefs.getString(name, def);
    }
    
    /**
     * The put* methods write with commit(), so they block until the write reaches disk and return
     * whether it succeeded.
     */
    public boolean putInt(final String name, final int value) {
        return prefs.edit().putInt(name, value).commit();
    }

    public boolean putString(final String name, final String value) {
        return prefs.edit().putString(name, value).commit();
    }
    
    public boolean getBoolean(final String name, final boolean def) {
        return prefs.getBoolean(name, def);
    }
    
    public boolean putBoolean(final String name, final boolean value) {
        return prefs.edit().putBoolean(name, value).commit();
    }
}
