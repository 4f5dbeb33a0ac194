/*
 * Preference store with one shared instance for device values. Each call opens the private
 * SharedPreferences file by name, so any Context of the app reaches the same data.
 */
package com.ld.sdk.common.tools.pref;

import android.content.Context;

/**
 * String values kept in a SharedPreferences file.
 */
public class UserPreference {
    private static final UserPreference DEVICE = new UserPreference("ld_device_pref");

    private final String fileName;

    private UserPreference(String fileName) {
        this.fileName = fileName;
    }

    /** Values that belong to the device rather than to a user (device id, server sid). */
    public static UserPreference getDevicePreference() {
        return DEVICE;
    }

    public void setPrefString(Context context, String key, String value) {
        // apply updates memory at once and writes the file in the background, so a following get
        // already sees the value.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getPrefString(Context context, String key, String def) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, def);
    }
}
