/*
 * Ties the keyboard's action key to logging in on the login page.
 */
package com.ld.sdk.account.ui.stackview;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key: on the password field it logs in; on the name field the default
 * (next field) applies.
 */
class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginAccountView loginView;

    LoginEditorActionListener(LoginAccountView loginAccountView) {
        this.loginView = loginAccountView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the action to the system, which moves focus on from the name
        // field.
        if (v != this.loginView.passwordInput) {
            return false;
        }
        // Any action id on the password field logs in. Returning true marks the action as handled.
        this.loginView.performLogin(this.loginView.activity);
        return true;
    }
}
