/*
 * Close button of the ID-card prompt. It goes through the dialog's own dismissDialog, as
 * VerifySubmitListener does.
 */
package com.ld.sdk.account.ui.dlg;

import android.view.View;

class VerifyCloseListener implements View.OnClickListener {
    final VerifyIdCardDialog dialog;

    VerifyCloseListener(VerifyIdCardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissDialog();
    }
}
