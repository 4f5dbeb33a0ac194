/*
 * Handles changes to the registration agreement checkbox: the new state is always saved to
 * UserAccountMgr, and a tick moves focus to the confirm-password field when none of the three
 * inputs already has focus.
 */
package com.ld.sdk.account.ui.stackview;

import android.widget.CompoundButton;

import com.ld.sdk.UserAccountMgr;

class RegisterCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RegisterAccountView registerView;

    RegisterCheckListener(RegisterAccountView registerAccountView) {
        this.registerView = registerAccountView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Unticking never moves focus, and a tick leaves focus alone while any of the three inputs
        // holds it.
        if (isChecked
                && !this.registerView.usernameInput.isFocused()
                && !this.registerView.passwordInput.isFocused()
                && !this.registerView.confirmPwdInput.isFocused()) {
            this.registerView.confirmPwdInput.setFocusable(true);
            this.registerView.confirmPwdInput.setFocusableInTouchMode(true);
            this.registerView.confirmPwdInput.requestFocus();
        }
        UserAccountMgr.getInstance().setRegisterAgreementChecked(isChecked);
    }
}
