/*
 * Forwards a login answer from AccountMgr to LoginAccountView.onLoginResult unchanged. The view
 * stays the one place that decides what a code means.
 */
package com.ld.sdk.account.ui.stackview;

import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.listener.LoginListener;

/** The answer of a login started by the login view. */
class LoginResultListener implements LoginListener {
    final LoginAccountView loginView;

    LoginResultListener(LoginAccountView loginAccountView) {
        this.loginView = loginAccountView;
    }

    @Override
    public void callback(int code, String msg, Session session) {
        this.loginView.onLoginResult(code, msg, session);
    }
}
