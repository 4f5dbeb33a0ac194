/*
 * Ties the keyboard's action key to registration on the register page.
 */
package com.ld.sdk.account.ui.stackview;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's action key: on the last field it registers; elsewhere it moves to the next. */
class RegisterEditorActionListener implements TextView.OnEditorActionListener {
    final RegisterAccountView registerView;

    RegisterEditorActionListener(RegisterAccountView registerAccountView) {
        this.registerView = registerAccountView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // For fields other than the confirm field, false leaves the action to the system, which
        // moves focus.
        if (v != this.registerView.confirmPwdInput) {
            return false;
        }
        // On the confirm field any action id registers, and true marks the action as handled.
        this.registerView.performRegister(this.registerView.activity);
        return true;
    }
}
