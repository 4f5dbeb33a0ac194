/*
 * Click handler that dismisses the given BaseDialog first and only then calls the optional
 * DismissCallback; with a null callback the click just dismisses.
 */
package com.ld.sdk.account.ui.dlg;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final BaseDialog dialog;
    final DismissCallback callback;

    DismissClickListener(BaseDialog dialog, DismissCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
