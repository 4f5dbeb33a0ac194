/*
 * Register button. It runs performRegister with the register page's own activity, the same path
 * the keyboard action on the confirm field takes.
 */
package com.ld.sdk.account.ui.stackview;

import android.view.View;

class RegisterButtonClickListener implements View.OnClickListener {
    final RegisterAccountView registerView;

    RegisterButtonClickListener(RegisterAccountView registerAccountView) {
        this.registerView = registerAccountView;
    }

    @Override
    public void onClick(View v) {
        this.registerView.performRegister(this.registerView.activity);
    }
}
