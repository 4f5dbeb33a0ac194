/*
 * Handles the exit button: it calls the exit listener if one is set, then always dismisses the
 * ExitTipsDialog.
 */
package com.ld.sdk.account.ui.dlg;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final ExitTipsDialog dialog;

    ExitClickListener(ExitTipsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the dismissal, so a dismiss listener can tell exit from close.
        if (dialog.exitListener != null) {
            dialog.exitListener.onExit();
        }
        dialog.dismiss();
    }
}
