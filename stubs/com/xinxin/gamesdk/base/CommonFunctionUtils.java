// A plain stand-in for the host game platform (not the real library).
package com.xinxin.gamesdk.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The game's agent and site ids, from the app's manifest meta-data XX_AGENT_ID and XX_SITE_ID ("" when absent). */
public class CommonFunctionUtils {
    public static String getAgentId(Context context) {
        return metaData(context, "XX_AGENT_ID");
    }

    public static String getSiteId(Context context) {
        return metaData(context, "XX_SITE_ID");
    }

    private static String metaData(Context context, String key) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
