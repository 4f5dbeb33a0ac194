/*
 * Handles the consent dialog's final refusal button: it records consent as not given, closes the
 * dialog, then reports false through the empower callback.
 */
package com.ld.sdk.account.ui.dlg;

import android.view.View;

import com.ld.sdk.UserAccountMgr;

/** "Cancel authorisation and quit": the final refusal. */
class MoreCancelListener implements View.OnClickListener {
    final AgreementDialog dialog;

    MoreCancelListener(AgreementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        UserAccountMgr.getInstance().setEmpowered(dialog.context, false);
        dialog.dismiss();
        // Last, because a caller may end the process here.
        dialog.empowerCallback.callback(false);
    }
}
