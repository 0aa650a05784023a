// Stands in for the maker's tracking SDK (com.youku.YKAnTracker): the device id it hands out.
package com.youku.YKAnTracker.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CommonUnitil {
    private static final String PREFS = "ykantracker";
    private static final String KEY_GUID = "guid";

    /** A random id made on first use and kept in preferences, so it stays the same for this install. */
    public static synchronized String getGUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = prefs.getString(KEY_GUID, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_GUID, guid).commit();
        }
        return guid;
    }
}
