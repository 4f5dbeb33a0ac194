/*
 * Handles the exit dialog's close icon: it dismisses the dialog first, then calls the close
 * listener, which may be null.
 */
package com.ld.sdk.account.ui.dlg;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ExitTipsDialog dialog;

    CloseClickListener(ExitTipsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.closeListener != null) {
            dialog.closeListener.onClose();
        }
    }
}
