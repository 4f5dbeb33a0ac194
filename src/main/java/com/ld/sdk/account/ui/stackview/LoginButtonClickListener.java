/*
 * Login button of the login page. It runs performLogin with the activity given at construction,
 * the same entry the keyboard's action key uses.
 */
package com.ld.sdk.account.ui.stackview;

import android.app.Activity;
import android.view.View;

class LoginButtonClickListener implements View.OnClickListener {
    final LoginAccountView loginView;
    final Activity activity;

    LoginButtonClickListener(LoginAccountView loginAccountView, Activity activity) {
        this.loginView = loginAccountView;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.loginView.performLogin(this.activity);
    }
}
