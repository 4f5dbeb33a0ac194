/*
 * Owns a title-less, non-cancelable dialog whose single FrameLayout holds one page at a time. The
 * login page is built eagerly. The register and find-password pages are built on first use and
 * then kept, so their fields survive leaving and coming back. Pages report taps by giving views an
 * Integer tag and this class as their listener, and onClick switches on the tag. A successful
 * login arrives through loginDone, which closes the dialog and then tells the game's listener.
 */
package com.ld.sdk.account.ui.stackview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.listener.LoginListener;
import com.ld.sdk.common.util.ContentSizeUtils;

/**
 * The SDK's login window: one dialog showing the login, register and find-password views in
 * turn. It is the click listener the views get, and routes the tags they hand it.
 */
public class LoginWindow implements View.OnClickListener {
    /**
     * These are the tag values the pages set on views; onClick ignores any other tag.
     */
    static final int FIND_PASSWORD = 4;
    static final int BACK_TO_LOGIN = 11;
    /** The login layout's register entry (BaseAccountView.setThirdPartyLogin). */
    static final int REGISTER = 12;
    static final int USER_AGREEMENT = 33;
    static final int PRIVACY_POLICY = 35;
    /**
     * Agreement prompt: accepting it only calls loginView.agreement, and no login is started from
     * here.
     */
    static final int AGREEMENT_PROMPT = 110;

    private final Activity activity;
    private final LoginListener listener;
    private final Dialog dialog;
    private final FrameLayout container;
    final LoginAccountView loginView;
    private RegisterAccountView registerView;
    private FindPasswordView findPasswordView;

    public LoginWindow(Activity activity, LoginListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.container = new FrameLayout(activity);
        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only a login (or the game) closes it: the game waits for the answer.
        this.dialog.setCancelable(false);
        this.dialog.setContentView(this.container);
        // the window wraps its content, whose views match their parent: give it a width
        ContentSizeUtils.adjustContentSize(activity, this.container);
        this.loginView = new LoginAccountView(activity, this);
        // The login page is shown first. show() must still be called to put the dialog on screen.
        showView(this.loginView);
    }

    public void show() {
        this.dialog.show();
    }

    public void dismiss() {
        this.dialog.dismiss();
        // Any running login is cancelled, so an answer that arrives after dismissal does not reach
        // the pages.
        this.loginView.activityOnDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every view routed here must carry an Integer tag. A missing tag or a tag of another type
        // throws on this unboxing cast.
        int tag = (Integer) v.getTag();
        if (tag == FIND_PASSWORD) {
            // The page is created once and reused, so a half-filled form is still there when the
            // user returns.
            if (this.findPasswordView == null) {
                this.findPasswordView = new FindPasswordView(this.activity, this);
            }
            showView(this.findPasswordView);
        } else if (tag == BACK_TO_LOGIN) {
            showView(this.loginView);
        } else if (tag == REGISTER) {
            if (this.registerView == null) {
                this.registerView = new RegisterAccountView(this.activity, this);
            }
            // The register page is cached the same way as find-password.
            showView(this.registerView);
        } else if (tag == USER_AGREEMENT || tag == PRIVACY_POLICY) {
            // Both agreement pages go to jumpPage with the tag itself as the page number.
            LdSdkManger.getInstance().jumpPage(this.activity, null, tag);
        } else if (tag == AGREEMENT_PROMPT) {
            new AlertDialog.Builder(this.activity)
                    .setMessage("请先阅读并同意用户协议和隐私政策")
                    .setPositiveButton("同意并登录", (d, which) -> this.loginView.agreement())
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    /** A login succeeded (BaseAccountView.handleLoginResult): close and tell the game. */
    void loginDone(int code, String msg, Session session) {
        // The dialog is dismissed first, which also cancels pending logins, and only then does the
        // game hear the result.
        dismiss();
        this.listener.callback(code, msg, session);
    }

    /** Back at login with the name (or phone) filled in, after a registration or a new password. */
    void showLogin(String userName) {
        // The login page is shown before it is prefilled. The other pages stay cached as they are.
        showView(this.loginView);
        this.loginView.prefillUsername(userName);
    }

    private void showView(BaseAccountView view) {
        // Only one page is ever in the container. A removed page keeps its views and state in its
        // own object for next time.
        this.container.removeAllViews();
        this.container.addView(view.contentView);
    }
}
