/*
 * Eye icon of the register page's first password field. It toggles that field's masking and swaps
 * seePwdView's image; forceHide is false so it really toggles.
 */
package com.ld.sdk.account.ui.stackview;

import android.view.View;

class SeePwdClickListener implements View.OnClickListener {
    final RegisterAccountView registerView;

    SeePwdClickListener(RegisterAccountView registerAccountView) {
        this.registerView = registerAccountView;
    }

    @Override
    public void onClick(View v) {
        this.registerView.passwordInput.seePwdClick(this.registerView.seePwdView, false);
    }
}
