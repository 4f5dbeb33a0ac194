/*
 * Reads a channel name stored as text in a file in the given package's private files directory.
 */
package com.ld.sdk.account.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SpChannelUtil {
    private static final String FILE_NAME = "ld_channel";

    // The channel is the text of the file ld_channel in the package's files dir.
    public static String getSpChannel(Context context, String packageName) throws Exception {
        // Another package's files are reached through createPackageContext, which throws when that
        // package is not installed; the caller receives this as Exception.
        Context packageContext = packageName.equals(context.getPackageName())
                ? context : context.createPackageContext(packageName, 0);
        File file = new File(packageContext.getFilesDir(), FILE_NAME);
        // A missing file, or a directory with that name, gives null.
        if (!file.isFile()) {
            return null;
        }
        // The text is trimmed, so a trailing newline in the file does not end up in the channel.
        return readText(file).trim();
    }

    private static String readText(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two reads is still decoded correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
