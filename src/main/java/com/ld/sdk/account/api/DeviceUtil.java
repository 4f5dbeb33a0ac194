/*
 * Supplies the deviceId field that ApiService.send adds to every request. It prefers the system
 * value and falls back to a stored random id, so the id stays the same from one call to the next.
 */
package com.ld.sdk.account.api;

import android.content.Context;
import android.provider.Settings;

import com.ld.sdk.common.tools.pref.UserPreference;

import java.util.UUID;

public class DeviceUtil {
    private static final String KEY_DEVICE_ID = "deviceId";

    /** ANDROID_ID, else a random UUID made once and kept in the device preference. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        UserPreference pref = UserPreference.getDevicePreference();
        id = pref.getPrefString(context, KEY_DEVICE_ID, null);
        // Generated only when none is stored yet; after that the stored value is reused.
        if (id == null) {
            id = UUID.randomUUID().toString();
            pref.setPrefString(context, KEY_DEVICE_ID, id);
        }
        return id;
    }
}
