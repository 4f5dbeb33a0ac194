/*
 * Writes the event id and action to logcat at info level; nothing is sent.
 */
package com.ld.sdk.common.util;

import android.util.Log;

public class ReportUtil {

    /** Event reports are only logged. */
    public static void report(int eventId, String action) {
        Log.i("ReportUtil", eventId + " " + action);
    }
}
