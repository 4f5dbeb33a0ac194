/*
 * Spinner dialog that never closes on an outside touch; cancelable only decides whether the back
 * key closes it. Call it on the UI thread.
 */
package com.ld.sdk.common.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class LdDialogHelper {

    /** Shows a spinner with the message and returns the shown dialog. */
    public static Dialog showProgress(Context context, String msg, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
