// A plain stand-in for the host game platform (not the real library).
package com.xinxin.gamesdk.statistics.util;

import android.content.Context;
import android.provider.Settings;

public class Util {
    /** The device's id: its ANDROID_ID. */
    public static String getDeviceParams(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
