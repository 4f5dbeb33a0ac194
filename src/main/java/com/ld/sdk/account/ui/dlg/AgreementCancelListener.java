/*
 * Handles the consent dialog's cancel button. It passes the dialog's view and the sharing-list
 * address back to AgreementDialog, which then shows a confirm step instead of recording a refusal
 * at once.
 */
package com.ld.sdk.account.ui.dlg;

import android.view.View;

/** The consent dialog's cancel button: asks again before refusing. */
class AgreementCancelListener implements View.OnClickListener {
    final AgreementDialog dialog;
    final View view;
    final String sharingListUrl;

    AgreementCancelListener(AgreementDialog dialog, View view, String sharingListUrl) {
        this.dialog = dialog;
        this.view = view;
        this.sharingListUrl = sharingListUrl;
    }

    @Override
    public void onClick(View v) {
        dialog.showCancelConfirm(view, sharingListUrl);
    }
}
