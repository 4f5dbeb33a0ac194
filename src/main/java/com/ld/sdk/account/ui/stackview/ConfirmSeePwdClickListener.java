/*
 * Eye icon of the register page's confirm field. It toggles the masking of that field only and
 * leaves the first password field as it is.
 */
package com.ld.sdk.account.ui.stackview;

import android.view.View;

class ConfirmSeePwdClickListener implements View.OnClickListener {
    final RegisterAccountView registerView;

    ConfirmSeePwdClickListener(RegisterAccountView registerAccountView) {
        this.registerView = registerAccountView;
    }

    @Override
    public void onClick(View v) {
        this.registerView.confirmPwdInput.seePwdClick(this.registerView.confirmSeePwdView, false);
    }
}
