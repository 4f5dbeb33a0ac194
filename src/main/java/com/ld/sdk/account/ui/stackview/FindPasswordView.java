/*
 * LoginWindow page for resetting a password by phone. One button asks AccountMgr to send a code.
 * Another submits the phone, the code and the new password through findPassword. Both answers
 * arrive asynchronously and are shown as toasts; only a successful submit changes the page.
 */
package com.ld.sdk.account.ui.stackview;

import android.app.Activity;
import android.view.View;

import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.entry.VerifyCodeType;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.listener.RequestListener;
import com.ld.sdk.account.ui.stackview.weight.MyEditText;
import com.ld.sdk.common.util.LdToastUitl;

/**
 * Find password (tag 4): a code sent to the account's phone, then a new password; on success the
 * window goes back to login with the phone filled in, which logs in like a name.
 */
public class FindPasswordView extends BaseAccountView {
    final MyEditText phoneInput;
    final MyEditText codeInput;
    final MyEditText passwordInput;

    public FindPasswordView(Activity activity, View.OnClickListener clickListener) {
        super(activity, "ld_find_password");
        this.mOnClickListener = clickListener;
        this.phoneInput = (MyEditText) getViewById("find_pwd_phone");
        this.codeInput = (MyEditText) getViewById("find_pwd_code");
        this.passwordInput = (MyEditText) getViewById("find_pwd_password");
        // The phone field is read at tap time, and the outcome is reported only as a toast.
        getViewById("find_pwd_get_code").setOnClickListener(v -> AccountMgr.getInstance().waitCode(
                phoneInput.getTextContent().trim(), VerifyCodeType.TYPE_FIND_PASSWORD_CODE,
                (RequestListener) (code, msg) -> LdToastUitl.ToastMessage(activity, code == 1000 ? "验证码已发送" : msg)));
        getViewById("find_pwd_submit").setOnClickListener(v -> submit());
        View back = getViewById("find_pwd_back");
        // BACK_TO_LOGIN lets LoginWindow swap back to the login page without touching this page's
        // fields.
        back.setTag(LoginWindow.BACK_TO_LOGIN);
        back.setOnClickListener(clickListener);
    }

    private void submit() {
        AccountInfo info = new AccountInfo();
        // Phone and code are trimmed, so stray spaces do not reach the server.
        info.phone = this.phoneInput.getTextContent().trim();
        info.verifyCode = this.codeInput.getTextContent().trim();
        // The password is not trimmed, so leading or trailing spaces stay part of it.
        info.password = this.passwordInput.getTextContent();
        AccountMgr.getInstance().findPassword(info, (code, msg) -> {
            LdToastUitl.ToastMessage(this.mActivity, code == 1000 ? "密码已修改，请登录" : msg);
            if (code == 1000) {
                // Code and password are cleared because LoginWindow keeps this page and shows the
                // same instance again. The phone stays filled in.
                this.codeInput.setText("");
                this.passwordInput.setText("");
                ((LoginWindow) this.mOnClickListener).showLogin(info.phone);
            }
        });
    }
}
