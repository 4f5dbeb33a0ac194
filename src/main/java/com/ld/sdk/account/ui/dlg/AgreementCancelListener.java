package com.ld.sdk.account.ui.dlg;

import android.view.View;

/** The consent dialog's cancel button: asks again before refusing. */
class AgreementCancelListener implements View.OnClickListener {
    final AgreementDialog dialog;
    final View view;
    final String str;

    AgreementCancelListener(AgreementDialog dialog, View view, String str) {
        this.dialog = dialog;
        this.view = view;
        this.str = str;
    }

    @Override
    public void onClick(View v) {
        dialog.showCancelConfirm(view, str);
    }
}
