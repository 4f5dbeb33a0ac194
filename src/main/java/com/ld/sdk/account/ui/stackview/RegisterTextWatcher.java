/*
 * Shows each password field's reveal icon only while that field holds text; changes to the
 * username are ignored.
 */
package com.ld.sdk.account.ui.stackview;

import android.view.View;
import android.widget.EditText;

import com.ld.sdk.account.ui.stackview.weight.MyEditText;

class RegisterTextWatcher implements MyEditText.TextWatcherListener {
    final RegisterAccountView registerView;

    RegisterTextWatcher(RegisterAccountView registerAccountView) {
        this.registerView = registerAccountView;
    }

    @Override
    public void afterTextChanged(EditText editText, String text, int length) {
        if (editText == this.registerView.passwordInput) {
            this.registerView.seePwdView.setVisibility(length != 0 ? View.VISIBLE : View.GONE);
        } else if (editText == this.registerView.confirmPwdInput) {
            this.registerView.confirmSeePwdView.setVisibility(length != 0 ? View.VISIBLE : View.GONE);
        }
    }
}
