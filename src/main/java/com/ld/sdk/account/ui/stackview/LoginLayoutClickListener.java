/*
 * Background taps on the login form close the saved-account drop-down through
 * toggleAccountList(true), as taps beside it do.
 */
package com.ld.sdk.account.ui.stackview;

import android.view.View;

/** A tap on the form's background closes the drop-down. */
class LoginLayoutClickListener implements View.OnClickListener {
    final LoginAccountView loginView;

    LoginLayoutClickListener(LoginAccountView loginAccountView) {
        this.loginView = loginAccountView;
    }

    @Override
    public void onClick(View v) {
        this.loginView.toggleAccountList(true);
    }
}
