/*
 * Shows an indeterminate spinner dialog with no title and returns it so the caller can dismiss it.
 */
package com.ld.sdk.charge.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {
    public static Dialog showProgressDialog(Context context, String message, boolean cancelable) {
        return ProgressDialog.show(context, null, message, true, cancelable);
    }
}
