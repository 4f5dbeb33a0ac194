/*
 * Reads the channel name from the zip comment of the running app's own APK, which it opens at its
 * source path.
 */
package com.ld.sdk.account.channel;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ChannelReader {
    private static final String PREFIX = "ldchannel:";

    // The channel is the APK's zip comment, "ldchannel:<channel-subchannel>".
    public static String readChannel(Context context) throws IOException {
        ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
        try {
            String comment = zipFile.getComment();
            // An APK with no comment, or with a comment that lacks the prefix, gives null instead
            // of an error.
            if (comment == null || !comment.startsWith(PREFIX)) {
                return null;
            }
            // Example: the comment "ldchannel: 100-2 " gives "100-2".
            return comment.substring(PREFIX.length()).trim();
        } finally {
            // The zip is closed even when reading the comment throws; a failure to open it still
            // propagates as an IOException.
            zipFile.close();
        }
    }
}
