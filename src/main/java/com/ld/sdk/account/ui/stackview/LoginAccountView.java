/*
 * Drives the account login form. initViews finds the widgets, sets input rules, lists saved
 * accounts in a dropdown and, when a stored session allows auto login, fills the form through
 * fillSavedAccount. LoginTextWatcher reads and clears the shared flags autoLoginReady,
 * hasSavedLogin and fillingFields as the user types, and enables the login button from field
 * lengths. performLogin checks the agreement and the fields, then starts either a session-based
 * autoLogin or a plain accountLogin with loginListener. onLoginResult takes a result, closes the
 * progress dialog, ends tracking and passes the outcome to handleLoginResult.
 */
package com.ld.sdk.account.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.account.AccountApiImpl;
import com.ld.sdk.account.adapter.AccountListAdapter;
import com.ld.sdk.account.api.AccountFileSystem;
import com.ld.sdk.account.entry.info.PublicUserInfo;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.listener.LoginListener;
import com.ld.sdk.account.ui.stackview.weight.MyEditText;
import com.ld.sdk.common.util.LdDialogHelper;
import com.ld.sdk.common.util.LdToastUitl;
import com.ld.sdk.common.util.ReportUtil;
import com.ld.sdk.common.util.ResUtil;
import com.ld.sdk.tracker.ActionTrackerMgr;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Login screen: username/password form, a saved-account dropdown and login with a stored session.
 */
public class LoginAccountView extends BaseAccountView implements View.OnClickListener {
    Activity activity;
    Button loginButton;
    private TextView forgetPwdView;
    MyEditText passwordInput;
    private ListView accountListView;
    View accountListLayout;
    private RelativeLayout accountSelectLayout;
    private ImageView accountSelectArrow;
    ImageView seePwdView;
    MyEditText usernameInput;
    private ImageView portraitView;
    /**
     * Set with hasSavedLogin by fillSavedAccount; while set, any edit to the username makes the
     * watcher call resetLoginForm.
     */
    boolean autoLoginReady;
    /**
     * True while the password field holds the saved-session placeholder; the password watcher
     * clears it on the first edit, and performLogin needs it together with autoLoginReady to take
     * the session path.
     */
    boolean hasSavedLogin;
    /**
     * Read by LoginTextWatcher, which ignores text changes while this is true.
     */
    boolean fillingFields;
    /**
     * Blocks a second performLogin until onLoginResult clears it.
     */
    private boolean loginInProgress;
    private Dialog progressDialog;
    /**
     * Makes finishTrack run at most once per started track, pairing with reportSeq from
     * startTrack.
     */
    private boolean reportPending;
    private int reportSeq;
    private MyEditText.TextWatcherListener textWatcher = new LoginTextWatcher(this);
    private TextView.OnEditorActionListener editorActionListener = new LoginEditorActionListener(this);
    private final LoginListener loginListener = new LoginResultListener(this);
    private View agreementLayout;
    private View.OnFocusChangeListener focusChangeListener = new UsernameFocusChangeListener(this);

    public LoginAccountView(Activity activity, View.OnClickListener mOnClickListener) {
        super(activity, "ld_login_account");
        this.mOnClickListener = mOnClickListener;
        initViews(activity);
    }

    @Override
    public void agreement() {
        // The box is ticked before branching, so both paths below see the agreement as accepted.
        super.agreement();
        mAcceptAgreementCheckBox.setChecked(true);
        // A nonzero flag means a pending agreement page; it is opened once and the flag is reset
        // to 0 so the next call logs in instead.
        if (this.mQQWxLoginFlagView != 0) {
            jumpAgreementPage(this.activity, this.mOnClickListener, this.mQQWxLoginFlagView);
            this.mQQWxLoginFlagView = 0;
            return;
        }
        performLogin(this.activity);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getViewId("login_account_select_chick")) {
            toggleAccountList(false);
        } else if (id == getViewId("see_pwd_img")) {
            this.passwordInput.seePwdClick(this.seePwdView, false);
            movePasswordCursorToEnd();
        } else if (id == getViewId("agreement_layout")) {
            this.mAcceptAgreementCheckBox.setChecked(!this.mAcceptAgreementCheckBox.isChecked());
            // The new checkbox state is stored in UserAccountMgr each time it flips.
            UserAccountMgr.getInstance().setLoginAgreementChecked(this.mAcceptAgreementCheckBox.isChecked());
        }
    }

    private void initViews(Activity activity) {
        ReportUtil.report(80010, "display");
        this.activity = activity;
        this.passwordInput = this.contentView.findViewById(ResUtil.getResId(activity, "id", "login_account_password"));
        this.usernameInput = this.contentView.findViewById(ResUtil.getResId(activity, "id", "login_account_username"));
        this.usernameInput.setOnFocusChangeListener(this.focusChangeListener);
        forgetPwdView = (TextView) getViewById("login_get_code");
        // The tag lets the shared mOnClickListener tell this click apart from the other views
        // routed to it.
        forgetPwdView.setTag(LoginWindow.FIND_PASSWORD);
        forgetPwdView.setText("忘记密码");
        forgetPwdView.setOnClickListener(this.mOnClickListener);
        this.loginButton = this.contentView.findViewById(ResUtil.getResId(activity, "id", "login_account_login"));
        // The button starts disabled; the text watcher or fillSavedAccount enables it later.
        this.loginButton.setEnabled(false);
        this.accountListView = (ListView) ResUtil.findView(activity, "account_list_view", this.contentView);
        this.accountListLayout = ResUtil.findView(activity, "account_list_layout", this.contentView);
        this.accountSelectLayout = (RelativeLayout) ResUtil.findView(
            activity,
            "login_account_select_chick",
            this.contentView
        );
        this.accountSelectArrow = (ImageView) ResUtil.findView(activity, "login_account_select", this.contentView);
        this.portraitView = (ImageView) ResUtil.findView(activity, "user_portrait_img", this.contentView);
        this.accountSelectLayout.setOnClickListener(this);
        this.seePwdView = (ImageView) ResUtil.findView(activity, "see_pwd_img", this.contentView);
        this.seePwdView.setOnClickListener(this);
        this.agreementLayout = ResUtil.findView(activity, "agreement_layout", this.contentView);
        this.agreementLayout.setOnClickListener(this);
        setTextViewAntiAlias(this.forgetPwdView);
        setThirdPartyLogin();
        this.loginButton.setOnClickListener(new LoginButtonClickListener(this, activity));
        // With an empty name this only registers loginListener with UserAccountMgr and leaves the
        // fields untouched.
        prefillUsername("");
        this.passwordInput.setOnEditorActionListener(this.editorActionListener);
        this.usernameInput.setOnEditorActionListener(this.editorActionListener);
        // Clears both fields and sets keys, hints and the password cap before any saved data is
        // written below.
        initInputFilters();
        List<PublicUserInfo> userAccountList = AccountFileSystem.getInstance().getUserAccountList(this.activity);
        // With no saved accounts the dropdown trigger is hidden, so toggleAccountList is never
        // reached from a click.
        if (userAccountList == null || userAccountList.isEmpty()) {
            this.accountSelectLayout.setVisibility(View.GONE);
        } else {
            this.accountSelectLayout.setVisibility(View.VISIBLE);
            AccountListAdapter accountListAdapter = new AccountListAdapter(this.activity, userAccountList, false);
            this.accountListView.setAdapter(accountListAdapter);
            this.accountListView.setOnItemClickListener(new AccountItemClickListener(this, userAccountList));
            this.accountListLayout.setOnClickListener(new AccountListLayoutClickListener(this));
            accountListAdapter.setItemListener(new AccountListItemListener(this));
        }
        // Only a session with autoLogin == 1 fills the placeholder password and tags; otherwise
        // just its username is shown and the password is left empty.
        Session autoLoadUser = AccountFileSystem.getInstance().autoLoadUser(this.activity);
        if (autoLoadUser != null) {
            if (autoLoadUser.autoLogin == 1) {
                fillSavedAccount(
                    autoLoadUser.userName,
                    autoLoadUser.sessionId,
                    autoLoadUser.loginInfo,
                    userAccountList
                );
            } else {
                this.usernameInput.setText(autoLoadUser.userName);
                this.passwordInput.setText("");
            }
            moveUsernameCursorToEnd();
        }
        // The watchers are attached only after the fields are filled above, so that filling never
        // reaches them.
        this.usernameInput.setTextWatcherListener(this.textWatcher);
        this.passwordInput.setTextWatcherListener(this.textWatcher);
        // Tapping the form background goes to its own listener.
        ResUtil.findView(activity, "account_login_layout", this.contentView).setOnClickListener(new LoginLayoutClickListener(this));
    }

    /**
     * Undoes fillSavedAccount: drops both session flags and the password, hides the portrait and
     * restores the 13dp/20dp username padding that the 35dp portrait padding replaced.
     */
    final void resetLoginForm() {
        this.autoLoginReady = false;
        this.hasSavedLogin = false;
        this.passwordInput.setText("");
        this.portraitView.setVisibility(View.GONE);
        int leftPadding = (int) this.activity.getResources().getDimension(
            ResUtil.getResId(this.activity, "dimen", "ld_dp_13")
        );
        int rightPadding = (int) this.activity.getResources().getDimension(
            ResUtil.getResId(this.activity, "dimen", "ld_dp_20")
        );
        this.usernameInput.setPadding(leftPadding, 0, rightPadding, 0);
        // Passing true always closes the dropdown.
        toggleAccountList(true);
    }

    final void onFormChanged() {}

    /**
     * Opens the list and points the arrow up only when forceClose is false and the list is hidden.
     * Every other case closes it, so passing true always closes it.
     */
    public void toggleAccountList(boolean forceClose) {
        if (this.accountListLayout.getVisibility() == View.GONE && !forceClose) {
            this.accountListLayout.setVisibility(View.VISIBLE);
            this.accountSelectArrow.setImageResource(
                ResUtil.getResId(this.activity, "drawable", "ld_login_register_arrow_up")
            );
            return;
        }
        this.accountSelectArrow.setImageResource(
            ResUtil.getResId(this.activity, "drawable", "ld_login_register_arrow_down")
        );
        this.accountListLayout.setVisibility(View.GONE);
    }

    /**
     * fillingFields stays set for the whole method so the watcher doesn't call resetLoginForm, and
     * it is cleared at the end.
     */
    final void fillSavedAccount(String userName, String sessionId, String loginInfo, List<PublicUserInfo> list) {
        this.fillingFields = true;
        // Both flags must be true for performLogin to send the session instead of the typed
        // password.
        this.autoLoginReady = true;
        this.hasSavedLogin = true;
        this.usernameInput.setText(userName);
        // Saved session: show a placeholder password and keep the session data in the tags
        this.passwordInput.setText("******");
        // The session id and login info ride in the view tags; performLogin reads them back as
        // Strings.
        this.usernameInput.setTag(sessionId);
        this.passwordInput.setTag(loginInfo);
        // Enabled directly because the watcher is skipped while fillingFields is true.
        this.loginButton.setEnabled(true);
        if (list != null && !list.isEmpty()) {
            for (PublicUserInfo publicUserInfo : list) {
                // Only the first saved entry whose username matches gets its portrait shown; if
                // none matches, the portrait stays as it was.
                if (publicUserInfo.username.equals(userName)) {
                    this.portraitView.setVisibility(View.VISIBLE);
                    // A null or empty portrait_url falls back to the bundled default avatar;
                    // otherwise Picasso loads the URL into the view.
                    if (publicUserInfo.portrait_url == null || publicUserInfo.portrait_url.isEmpty()) {
                        this.portraitView.setImageResource(
                            ResUtil.getResId(this.activity, "drawable", "ld_default_avatar")
                        );
                    } else {
                        Picasso.with(this.activity).load(publicUserInfo.portrait_url).into(this.portraitView);
                    }
                    // Equal 35dp padding on both sides keeps the text clear of the portrait image.
                    this.usernameInput.setPadding(
                        ResUtil.getDimensionPixel(this.activity, "ld_dp_35"),
                        0,
                        ResUtil.getDimensionPixel(this.activity, "ld_dp_35"),
                        0
                    );
                    break;
                }
            }
        }
        // The reveal icon is hidden so the placeholder cannot be shown as the real password.
        this.seePwdView.setVisibility(View.GONE);
        this.passwordInput.seePwdClick(this.seePwdView, true);
        this.usernameInput.requestFocus();
        toggleAccountList(true);
        moveUsernameCursorToEnd();
        this.fillingFields = false;
        onFormChanged();
    }

    public void performLogin(Activity activity) {
        // Ignored while a request is pending; a missing agreement tick goes to the else branch and
        // prompts instead of logging in.
        if (!this.loginInProgress) {
            if (this.mAcceptAgreementCheckBox.isChecked()) {
                String userName = this.usernameInput.getTextContent();
                String password = this.passwordInput.getTextContent();
                // Only the name is trimmed; a name of "   " becomes "" and gets the empty-name
                // toast, while the password is sent as typed.
                String trimmedName = userName.trim();
                if (trimmedName.equals("")) {
                    LdToastUitl.ToastMessage(activity, "用户名不能为空");
                } else if (password.equals("")) {
                    LdToastUitl.ToastMessage(activity, "密码不能为空");
                } else {
                    // Flag, dialog and track are set before the request, so onLoginResult can undo
                    // each of them.
                    this.loginInProgress = true;
                    this.progressDialog = LdDialogHelper.showProgress(activity, "账号登录中", false);
                    this.reportPending = true;
                    this.reportSeq = ActionTrackerMgr.getInstance().startTrack("ldsdk_account_login", "账号登录");
                    ReportUtil.report(80013, "click");
                    // A form filled from a saved session sends the tag values; the placeholder
                    // password text is never sent.
                    if (this.autoLoginReady && this.hasSavedLogin) {
                        String sessionId = (String) this.usernameInput.getTag();
                        String loginInfo = (String) this.passwordInput.getTag();
                        AccountApiImpl.getInstance().autoLogin(sessionId, loginInfo, this.loginListener);
                        return;
                    }
                    AccountApiImpl.getInstance().accountLogin(
                        trimmedName,
                        password,
                        this.loginListener
                    );
                }
            } else {
                // A throwaway view tagged AGREEMENT_PROMPT, clicked in code, routes the agreement
                // prompt through the shared click listener.
                View agreementView = new View(this.activity);
                agreementView.setOnClickListener(this.mOnClickListener);
                agreementView.setTag(LoginWindow.AGREEMENT_PROMPT);
                agreementView.performClick();
            }
        }
    }

    final void onLoginResult(int code, String msg, Session session) {
        // Cleared before the activity check, so a later login is possible even if the activity was
        // closing when the result came back.
        this.loginInProgress = false;
        // UI work is skipped when the activity is finishing or destroyed.
        if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (this.reportPending) {
                ActionTrackerMgr.getInstance().finishTrack(
                    this.activity,
                    this.reportSeq,
                    (code == 1000 || code == 3002) ? null : msg
                );
            }
            this.reportPending = false;
            int type = 0;
            // type is 3 for a session without a phone and 0 otherwise, including a null session.
            if (session != null && !session.hasPhone) {
                type = 3;
            }
            handleLoginResult(this.activity, type, code, msg, session, this.mOnClickListener);
            // On any code other than 1000, if neither field holds focus, the login button takes
            // it.
            if (code != 1000) {
                if (this.passwordInput != null && this.usernameInput != null) {
                    if (!this.passwordInput.hasFocus() && !this.usernameInput.hasFocus()) {
                        this.loginButton.setFocusable(true);
                        this.loginButton.setFocusableInTouchMode(true);
                        this.loginButton.requestFocus();
                    }
                }
            }
        }
    }

    public void prefillUsername(String userName) {
        // A null or empty name skips the field changes, so only the listener registration below
        // runs.
        if (!(userName == null || userName.equals(""))) {
            this.autoLoginReady = false;
            this.hasSavedLogin = false;
            this.usernameInput.setText(userName);
            this.passwordInput.setText("");
        }
        // Runs on every call, including the empty-name calls from initViews and initInputFilters.
        UserAccountMgr.getInstance().setLoginListener(this.loginListener);
    }

    private void initInputFilters() {
        // Clearing both fields here happens before the watchers are attached in initViews.
        this.usernameInput.setText("");
        this.passwordInput.setText("");
        ReportUtil.report(80014, "click");
        this.usernameInput.setHint("输入手机号码或用户名");
        // The username accepts only ASCII letters, digits and underscore.
        this.usernameInput.setKeyListener(DigitsKeyListener.getInstance(
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_")
        );
        this.usernameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        this.passwordInput.setHint("输入密码");
        // The password is masked, and the length filter caps input at 20 characters.
        this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.passwordInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
        // Registers loginListener again; the empty name leaves the fields as just cleared.
        prefillUsername("");
        // If the username already has focus, only the cursor moves; otherwise the field is made
        // focusable and asked for focus.
        if (this.usernameInput.isFocused()) {
            moveUsernameCursorToEnd();
            return;
        }
        this.usernameInput.setFocusable(true);
        this.usernameInput.setFocusableInTouchMode(true);
        this.usernameInput.requestFocus();
    }

    final void moveUsernameCursorToEnd() {
        try {
            // Texts of zero or one character are left alone; "ab" places the cursor after index 2.
            if (this.usernameInput.getTextContent().length() > 1) {
                this.usernameInput.setSelection(this.usernameInput.getText().length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void movePasswordCursorToEnd() {
        try {
            // Same rule as for the username: only texts longer than one character get the cursor
            // moved to the end.
            if (this.passwordInput.getTextContent().length() > 1) {
                this.passwordInput.setSelection(this.passwordInput.getText().length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void activityOnDestroy() {
        super.activityOnDestroy();
        // Closes the login progress dialog if it is still showing when the activity is destroyed.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
}
