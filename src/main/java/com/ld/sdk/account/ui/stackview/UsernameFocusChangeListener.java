/*
 * Keeps the login name field easy to edit once focused. The work itself is in
 * LoginAccountView.moveUsernameCursorToEnd.
 */
package com.ld.sdk.account.ui.stackview;

import android.view.View;

/** The cursor goes to the end of the name when the field takes focus. */
class UsernameFocusChangeListener implements View.OnFocusChangeListener {
    final LoginAccountView loginView;

    UsernameFocusChangeListener(LoginAccountView loginAccountView) {
        this.loginView = loginAccountView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing.
        if (hasFocus) {
            this.loginView.moveUsernameCursorToEnd();
        }
    }
}
