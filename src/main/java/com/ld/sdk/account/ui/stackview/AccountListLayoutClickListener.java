/*
 * Closes the login view's saved-account drop-down. toggleAccountList(true) is the closing call,
 * and the other login listeners use it the same way.
 */
package com.ld.sdk.account.ui.stackview;

import android.view.View;

/** A tap beside the open drop-down closes it. */
class AccountListLayoutClickListener implements View.OnClickListener {
    final LoginAccountView loginView;

    AccountListLayoutClickListener(LoginAccountView loginAccountView) {
        this.loginView = loginAccountView;
    }

    @Override
    public void onClick(View v) {
        this.loginView.toggleAccountList(true);
    }
}
