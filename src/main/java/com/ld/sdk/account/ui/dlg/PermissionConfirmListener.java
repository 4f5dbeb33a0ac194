/*
 * Accepts consent from the permissions panel: it first reports true to the empower callback, then
 * records consent and closes the dialog.
 */
package com.ld.sdk.account.ui.dlg;

import android.view.View;

import com.ld.sdk.UserAccountMgr;

/** The permissions panel's confirm (ad-serving path): accepts as the plain path does. */
class PermissionConfirmListener implements View.OnClickListener {
    final AgreementDialog dialog;

    PermissionConfirmListener(AgreementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.empowerCallback.callback(true);
        UserAccountMgr.getInstance().setEmpowered(dialog.context, true);
        dialog.dismiss();
    }
}
