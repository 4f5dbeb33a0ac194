/*
 * Reacts to edits in the login form's two fields, using LoginAccountView's flags to ignore
 * programmatic fills and to undo a prefilled saved session. The login button is enabled only when
 * both fields hold at least six characters.
 */
package com.ld.sdk.account.ui.stackview;

import android.view.View;
import android.widget.EditText;

import com.ld.sdk.LdReportDataMgr;
import com.ld.sdk.account.ui.stackview.weight.MyEditText;

class LoginTextWatcher implements MyEditText.TextWatcherListener {
    final LoginAccountView loginView;

    LoginTextWatcher(LoginAccountView loginAccountView) {
        this.loginView = loginAccountView;
    }

    @Override
    public void afterTextChanged(EditText editText, String text, int length) {
        if (editText == this.loginView.usernameInput) {
            // Changes made while fillingFields is true do nothing here.
            if (!this.loginView.fillingFields) {
                if (this.loginView.accountListLayout.getVisibility() == View.VISIBLE) {
                    this.loginView.accountListLayout.setVisibility(View.GONE);
                    this.loginView.toggleAccountList(true);
                }
                // Emptying the username also empties the password.
                if (text.equals("")) {
                    this.loginView.passwordInput.setText("");
                }
                // For example, a six-character username with a five-character password leaves the
                // button disabled.
                this.loginView.loginButton.setEnabled(length >= 6 && this.loginView.passwordInput.getTextContent().length() >= 6);
                // Any user edit to a session-filled username drops the session through
                // resetLoginForm.
                if (this.loginView.autoLoginReady) {
                    this.loginView.resetLoginForm();
                }
            }
        } else if (editText == this.loginView.passwordInput && !this.loginView.fillingFields) {
            // The first edit to the placeholder password wipes it and drops the saved-session
            // flag, so the user has to type a real password.
            if (this.loginView.hasSavedLogin) {
                this.loginView.hasSavedLogin = false;
                this.loginView.passwordInput.setText("");
                return;
            }
            // The reveal icon and onFormChanged are skipped while isAdServing is true, but the
            // button state below is still updated.
            if (!LdReportDataMgr.getInstance().isAdServing()) {
                this.loginView.seePwdView.setVisibility(length != 0 ? View.VISIBLE : View.GONE);
                this.loginView.onFormChanged();
            }
            this.loginView.loginButton.setEnabled(length >= 6 && this.loginView.usernameInput.getTextContent().length() >= 6);
        }
    }
}
