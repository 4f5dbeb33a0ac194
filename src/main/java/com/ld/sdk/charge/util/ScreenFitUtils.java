/*
 * Feature switch read from the file system: the marker path is resolved under the external storage
 * root on every call, with nothing cached.
 */
package com.ld.sdk.charge.util;

import android.os.Environment;

import java.io.File;

public class ScreenFitUtils {
    /** The marker of a full-feature device, on external storage. */
    public static final String MARKER_FILE = "ld_sdk/full_feature";

    /** True only when the marker file exists (full charge list, gifts in the exit dialog). */
    public static boolean isFileExists() {
        return new File(Environment.getExternalStorageDirectory(), MARKER_FILE).exists();
    }
}
