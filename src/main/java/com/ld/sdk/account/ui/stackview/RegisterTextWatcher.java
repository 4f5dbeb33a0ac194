package com.ld.sdk.account.ui.stackview;

import android.widget.EditText;
import android.widget.ImageView;

import com.ld.sdk.account.ui.stackview.weight.MyEditText;

/**
 * Shows each eye toggle only while its password field is non-empty. Username edits are ignored.
 */
class RegisterTextWatcher implements MyEditText.TextWatcherListener {
    final RegisterAccountView registerView;

    RegisterTextWatcher(RegisterAccountView registerAccountView) {
        this.registerView = registerAccountView;
    }

    @Override
    public void afterTextChanged(EditText editText, String editable, int i) {
        int i2 = 8;
        ImageView seePwdImage;
        int visibility;
        if (editText == this.registerView.passwordInput) {
            seePwdImage = this.registerView.seePwdView;
            if (i != 0) {
                i2 = 0;
            }
            seePwdImage.setVisibility(i2);
        } else if (editText == this.registerView.confirmPwdInput) {
            seePwdImage = this.registerView.confirmSeePwdView;
            visibility = i != 0 ? 0 : 8;
            seePwdImage.setVisibility(visibility);
        }
    }
}
