/*
 * Makes the whole agreement line act as the checkbox. setChecked fires the box's own change
 * listener, so the choice is stored in one place only.
 */
package com.ld.sdk.account.ui.stackview;

import android.view.View;

/** A tap on the agreement line flips the box; RegisterCheckListener stores it. */
class AgreementLayoutClickListener implements View.OnClickListener {
    final RegisterAccountView registerView;

    AgreementLayoutClickListener(RegisterAccountView registerAccountView) {
        this.registerView = registerAccountView;
    }

    @Override
    public void onClick(View v) {
        this.registerView.agreeCheck.setChecked(!this.registerView.agreeCheck.isChecked());
    }
}
