/*
 * Fills the login form from a saved account chosen in the drop-down. The static choose method is
 * shared with AccountListItemListener, so both ways of picking behave the same.
 */
package com.ld.sdk.account.ui.stackview;

import android.view.View;
import android.widget.AdapterView;

import com.ld.sdk.account.entry.info.PublicUserInfo;
import com.ld.sdk.account.entry.info.Session;

import java.util.List;

/** A saved account picked from the drop-down (as a list item). */
class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final LoginAccountView loginView;
    final List<PublicUserInfo> accounts;

    AccountItemClickListener(LoginAccountView loginAccountView, List<PublicUserInfo> list) {
        this.loginView = loginAccountView;
        this.accounts = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes accounts directly, so the list passed in must be the one the drop-down
        // was built from.
        choose(this.loginView, this.accounts.get(position).username, this.accounts);
    }

    /**
     * Fills the form with a saved account: its session when it has one (autoLogin 1), else only
     * the name, as LoginAccountView does for the last user.
     */
    static void choose(LoginAccountView loginView, String name, List<PublicUserInfo> accounts) {
        Session session = Session.getSession(loginView.activity, name);
        // Only autoLogin 1 carries a session to reuse. The whole account list is passed on with
        // it.
        if (session.autoLogin == 1) {
            loginView.fillSavedAccount(name, session.sessionId, session.loginInfo, accounts);
        } else {
            loginView.usernameInput.setText(name);
            loginView.passwordInput.setText("");
            // The password is cleared so a previous account's password is not left under this
            // name. The drop-down is closed.
            loginView.toggleAccountList(true);
        }
    }
}
