/*
 * Reads a channel name from the app's own installed APK by scanning its zip entries.
 */
package com.ld.sdk.account.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    private static final String PREFIX = "META-INF/ldchannel_";

    // The channel is the name of an empty entry META-INF/ldchannel_<channel-subchannel> in the APK.
    public static String getChannel(Context context) throws IOException {
        // sourceDir is the path of the installed base APK, opened here as a zip.
        ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The first match wins. For an entry META-INF/ldchannel_a-b this returns a-b.
                if (name.startsWith(PREFIX)) {
                    return name.substring(PREFIX.length());
                }
            }
            // null means the APK has no such entry. The finally block still closes the zip on
            // every return.
            return null;
        } finally {
            zipFile.close();
        }
    }
}
