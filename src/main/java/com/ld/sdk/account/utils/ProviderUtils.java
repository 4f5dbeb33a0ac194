/*
 * Hands a session id to another app through the content provider under AUTHORITY, with one insert
 * per call.
 */
package com.ld.sdk.account.utils;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class ProviderUtils {
    /** The content provider of the companion app. */
    public static final String AUTHORITY = "com.ld.sdk.service.provider";
    private static final Uri SID_URI = Uri.parse("content://" + AUTHORITY + "/sid");

    /** Inserts {"sid": sid} into the companion app's provider; nothing happens when it isn't installed. */
    public static void saveServiceSid(Context context, String sid) {
        // acquireContentProviderClient returns null when no provider with this authority is
        // installed, so the method returns quietly.
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(SID_URI);
        if (client == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("sid", sid);
            // The returned Uri is ignored; what the provider does with the row is up to it.
            client.insert(SID_URI, values);
        } catch (Exception e) {
            // The other app's process may have died (RemoteException) or refuse the write.
            e.printStackTrace();
        } finally {
            // The client is released in finally, so it is closed on success and failure alike.
            client.close();
        }
    }
}
