/*
 * Makes sure a prompt closed without a verification still answers the listener, so the game always
 * gets a result.
 */
package com.ld.sdk.account.ui.dlg;

import android.content.DialogInterface;

import com.ld.sdk.account.api.VerifyIdCardListener;

/**
 * Runs on every dismissal. A verified dismissal was already reported by VerifySubmitListener;
 * any other is reported as not verified: code 0 (authstatus 0), no birthday, not adult.
 */
class VerifyDismissListener implements DialogInterface.OnDismissListener {
    final VerifyIdCardDialog dialog;
    final VerifyIdCardListener listener;

    VerifyDismissListener(VerifyIdCardDialog dialog, VerifyIdCardListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        // VerifySubmitListener sets verified before it closes the dialog. That order keeps the
        // listener from hearing twice for one success.
        if (!dialog.verified) {
            listener.callback(0, "", false);
        }
    }
}
