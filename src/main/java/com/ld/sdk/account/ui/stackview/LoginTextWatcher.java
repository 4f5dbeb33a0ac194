package com.ld.sdk.account.ui.stackview;

import android.widget.EditText;
import android.widget.ImageView;

import com.ld.sdk.LdReportDataMgr;
import com.ld.sdk.account.ui.stackview.weight.MyEditText;

/**
 * Keeps the login button and saved-session state in step with typing. Edits made while
 * fillingFields is set are ignored.
 */
class LoginTextWatcher implements MyEditText.TextWatcherListener {
    final LoginAccountView loginView;

    LoginTextWatcher(LoginAccountView loginAccountView) {
        this.loginView = loginAccountView;
    }

    @Override
    public void afterTextChanged(EditText editText, String editable, int i) {
        int i2 = 8;
        boolean z = true;
        if (editText == this.loginView.usernameInput) {
            if (!this.loginView.fillingFields) {
                if (this.loginView.accountListLayout.getVisibility() == 0) {
                    this.loginView.accountListLayout.setVisibility(8);
                    this.loginView.toggleAccountList(true);
                }
                // Clearing the username also clears the password.
                if (editable.equals("")) {
                    this.loginView.passwordInput.setText("");
                }
                LoginAccountView loginAccountView = this.loginView;
                if (i < 6 || this.loginView.passwordInput.getTextContent().length() < 6) {
                    z = false;
                }
                loginAccountView.loginButton.setEnabled(z);
                // Any username edit after a saved fill drops saved-session mode.
                if (this.loginView.autoLoginReady) {
                    this.loginView.resetLoginForm();
                }
            }
        } else if (editText == this.loginView.passwordInput && !this.loginView.fillingFields) {
            // The first password edit after a saved fill wipes the placeholder. That setText
            // re-enters this method with hasSavedLogin false, which updates the button.
            if (this.loginView.hasSavedLogin) {
                this.loginView.hasSavedLogin = false;
                this.loginView.passwordInput.setText("");
                return;
            }
            // While ad serving is on, the eye toggle and onFormChanged are skipped.
            if (!LdReportDataMgr.getInstance().isAdServing()) {
                ImageView imageView = this.loginView.seePwdView;
                if (i != 0) {
                    i2 = 0;
                }
                imageView.setVisibility(i2);
                this.loginView.onFormChanged();
            }
            LoginAccountView loginAccountView2 = this.loginView;
            if (i < 6 || this.loginView.usernameInput.getTextContent().length() < 6) {
                z = false;
            }
            loginAccountView2.loginButton.setEnabled(z);
        }
    }
}
