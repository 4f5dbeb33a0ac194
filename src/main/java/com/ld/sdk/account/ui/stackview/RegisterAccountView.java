/*
 * Drives the registration form: initViews binds the three inputs, agreement checkbox, links and
 * buttons, then doRegister validates the agreement and password and starts accountReg. The
 * submitting flag is shared with RegisterResultListener, which clears it when the request returns,
 * and the agreement state is kept in UserAccountMgr through refreshAgreeCheck and
 * RegisterCheckListener.
 */
package com.ld.sdk.account.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.account.AccountApiImpl;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.ui.stackview.weight.MyEditText;
import com.ld.sdk.common.util.LdDialogHelper;
import com.ld.sdk.common.util.LdToastUitl;
import com.ld.sdk.common.util.ResUtil;
import com.ld.sdk.common.util.StringCheckUtil;
import com.ld.sdk.common.util.ReportUtil;
import com.ld.sdk.tracker.ActionTrackerMgr;

public class RegisterAccountView extends BaseAccountView {
    /**
     * Kept for toasts in doRegister, which use this activity rather than the one passed in.
     */
    Activity activity;
    ImageView confirmSeePwdView;
    MyEditText confirmPwdInput;
    CheckBox agreeCheck;
    Button registerButton;
    ImageView seePwdView;
    /**
     * Guards doRegister against a second submit; each early exit resets it, and
     * RegisterResultListener clears it after a request.
     */
    boolean submitting;
    MyEditText passwordInput;
    MyEditText usernameInput;
    private MyEditText.TextWatcherListener textWatcher;
    private TextView.OnEditorActionListener editorActionListener;
    /**
     * Shared click handler for the tagged agreement, privacy and back-to-login views, also passed
     * to handleRegisterResult.
     */
    View.OnClickListener clickListener;

    public RegisterAccountView(Activity activity, View.OnClickListener clickListener) {
        super(activity, "ld_register_account");
        // The watcher and editor listeners are built before initViews, which attaches them to the
        // inputs.
        this.textWatcher = new RegisterTextWatcher(this);
        this.editorActionListener = new RegisterEditorActionListener(this);
        this.clickListener = clickListener;
        initViews(activity);
    }

    @Override
    public void agreement() {
        super.agreement();
        // Ticking the box also fires RegisterCheckListener, which stores the state in
        // UserAccountMgr.
        this.agreeCheck.setChecked(true);
    }

    private void initViews(Activity activity) {
        this.activity = activity;
        this.usernameInput = this.contentView.findViewById(ResUtil.getResId(activity, "id", "register_account_username"));
        this.passwordInput = this.contentView.findViewById(ResUtil.getResId(activity, "id", "register_account_password"));
        this.confirmPwdInput = this.contentView.findViewById(
                ResUtil.getResId(activity, "id", "register_confirm_account_password"));
        View agreementLayout = ResUtil.findView(activity, "agreement_layout", this.contentView);
        this.agreeCheck = (CheckBox) ResUtil.findView(activity, "register_accept_agreement", this.contentView);
        // Applies the stored agreement state now that agreeCheck is set.
        refreshAgreeCheck();
        // Clicks on the whole agreement row go to AgreementLayoutClickListener.
        agreementLayout.setOnClickListener(new AgreementLayoutClickListener(this));
        TextView agreementTextView = (TextView) ResUtil.findView(activity, "show_agreement", this.contentView);
        // The user agreement, privacy policy and back-to-login tags route these clicks through the
        // shared clickListener.
        agreementTextView.setTag(LoginWindow.USER_AGREEMENT);
        agreementTextView.setOnClickListener(this.clickListener);
        TextPaint paint = agreementTextView.getPaint();
        // Anti-aliasing is turned on for the agreement and privacy link text.
        paint.setAntiAlias(true);
        TextView privacyTextView = (TextView) ResUtil.findView(activity, "privacy_policy", this.contentView);
        privacyTextView.setTag(LoginWindow.PRIVACY_POLICY);
        privacyTextView.setOnClickListener(this.clickListener);
        TextPaint privacyPaint = privacyTextView.getPaint();
        privacyPaint.setAntiAlias(true);
        // Set after refreshAgreeCheck, so applying the stored state above does not fire this
        // listener.
        this.agreeCheck.setOnCheckedChangeListener(new RegisterCheckListener(this));
        this.registerButton = this.contentView.findViewById(
                ResUtil.getResId(activity, "id", "register_account_register"));
        this.registerButton.setOnClickListener(new RegisterButtonClickListener(this));
        TextView backLoginTextView = this.contentView.findViewById(
                ResUtil.getResId(activity, "id", "back_login"));
        backLoginTextView.setTag(LoginWindow.BACK_TO_LOGIN);
        backLoginTextView.setOnClickListener(this.clickListener);
        this.usernameInput.setOnEditorActionListener(this.editorActionListener);
        this.passwordInput.setOnEditorActionListener(this.editorActionListener);
        this.confirmPwdInput.setOnEditorActionListener(this.editorActionListener);
        // All three inputs share one watcher, which tells them apart by identity.
        this.usernameInput.setTextWatcherListener(this.textWatcher);
        this.passwordInput.setTextWatcherListener(this.textWatcher);
        this.confirmPwdInput.setTextWatcherListener(this.textWatcher);
        this.seePwdView = (ImageView) ResUtil.findView(activity, "see_pwd_img", this.contentView);
        this.confirmSeePwdView = (ImageView) ResUtil.findView(activity, "see_pwd_img1", this.contentView);
        this.seePwdView.setOnClickListener(new SeePwdClickListener(this));
        this.confirmSeePwdView.setOnClickListener(new ConfirmSeePwdClickListener(this));
        // Sets up the contact-service entry from the base class.
        setContactService(activity);
    }

    public void performRegister(Activity activity) {
        doRegister(activity);
    }

    private void doRegister(Activity activity) {
        // submitting is set first so a second tap while validating or waiting does nothing.
        if (!this.submitting) {
            this.submitting = true;
            if (!this.agreeCheck.isChecked()) {
                this.submitting = false;
                LdToastUitl.ToastMessage(this.activity, "请勾选以上协议");
            } else {
                ReportUtil.report(80019, "click");
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.userName = this.usernameInput.getTextContent();
                accountInfo.password = this.passwordInput.getTextContent();
                accountInfo.confirmNewPwd = this.confirmPwdInput.getTextContent();
                // The password must be non-empty, hold both a letter and a digit and be at least 8
                // characters: "abcdefgh" fails for lacking a digit, "abc12345" passes.
                if (StringCheckUtil.isEmpty(accountInfo.password)
                        || !StringCheckUtil.containsLetterAndDigit(accountInfo.password)
                        || accountInfo.password.length() < 8) {
                    this.submitting = false;
                    LdToastUitl.ToastMessage(this.activity, "密码8-20个字符，必须包含数字和字母");
                    return;
                }
                // The dialog and tracking sequence go to RegisterResultListener, which dismisses
                // the dialog and finishes the track.
                Dialog progressDialog = LdDialogHelper.showProgress(activity, "账号注册中", false);
                int seq = ActionTrackerMgr.getInstance().startTrack("ldsdk_account_reg", "账号注册");
                AccountApiImpl.getInstance().accountReg(accountInfo,
                        new RegisterResultListener(this, progressDialog, activity, seq, accountInfo));
            }
        }
    }

    /**
     * Makes the checkbox match the agreement state stored in UserAccountMgr; it does nothing until
     * agreeCheck has been found.
     */
    public void refreshAgreeCheck() {
        if (this.agreeCheck == null) {
            return;
        }
        if (UserAccountMgr.getInstance().isRegisterAgreementChecked()) {
            this.agreeCheck.setChecked(true);
        } else {
            this.agreeCheck.setChecked(false);
        }
    }
}
