/*
 * Base for the login window's three pages. It inflates the named layout, finds views by id name
 * through ResUtil, and holds the result handling the pages share. Subclasses set mOnClickListener
 * to the LoginWindow after the super constructor. Tagged views hand their taps to that listener,
 * and the handle methods call back into it to finish a login or return to the login page. The
 * agreement box mirrors a flag kept by UserAccountMgr: the flag is read when the layout is
 * inflated and set by agreement.
 */
package com.ld.sdk.account.ui.stackview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ld.sdk.LdSdkManger;
import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.common.util.LdToastUitl;
import com.ld.sdk.common.util.ResUtil;

/**
 * A view of the login window: its inflated layout and what the login, register and
 * find-password views share. mOnClickListener is the window, which routes the views' tags.
 */
public class BaseAccountView {
    public View contentView;
    public View.OnClickListener mOnClickListener;
    /** The login layout's agreement box; null in layouts without one. */
    public CheckBox mAcceptAgreementCheckBox;
    /** A QQ/WeChat tag waiting for the agreement prompt, 0 when none; this SDK has no such entries. */
    public int mQQWxLoginFlagView;
    protected final Activity mActivity;

    public BaseAccountView(Activity activity, String layoutName) {
        this.mActivity = activity;
        // The layout is inflated with no parent. LoginWindow adds contentView to its container
        // when the page is shown.
        this.contentView = LayoutInflater.from(activity).inflate(ResUtil.getResId(activity, "layout", layoutName), null);
        // Every layout is searched for this id. findViewById returns null where it is absent,
        // hence the check below.
        this.mAcceptAgreementCheckBox = (CheckBox) getViewById("accept_agreement");
        if (this.mAcceptAgreementCheckBox != null) {
            // The box starts from the stored choice rather than unchecked.
            this.mAcceptAgreementCheckBox.setChecked(UserAccountMgr.getInstance().isLoginAgreementChecked());
        }
    }

    /** The user accepted the agreement prompt: remembered as a tick in the box would be. */
    public void agreement() {
        // Only the stored flag is set here; the box on screen is not touched.
        UserAccountMgr.getInstance().setLoginAgreementChecked(true);
    }

    /** The window is going away: a login still running is not answered. */
    public void activityOnDestroy() {
        // LoginWindow.dismiss calls this, including right after a successful login.
        AccountMgr.getInstance().cancelLogin();
    }

    /** Hands the listener a click tagged with page, as the layouts' links do. */
    public void jumpAgreementPage(Activity activity, View.OnClickListener listener, int page) {
        // A throwaway view carries the tag, so the listener routes it exactly like a tapped link
        // with that tag. LoginWindow ignores tags it does not know.
        View view = new View(activity);
        view.setTag(page);
        listener.onClick(view);
    }

    public int getViewId(String idName) {
        // Ids are resolved by name at run time, so the same code serves the differently named
        // layouts.
        return ResUtil.getResId(this.mActivity, "id", idName);
    }

    public View getViewById(String idName) {
        return this.contentView.findViewById(getViewId(idName));
    }

    public void setTextViewAntiAlias(TextView textView) {
        textView.getPaint().setAntiAlias(true);
    }

    /** The other ways in under the login button: registration (no QQ/WeChat client is bundled). */
    public void setThirdPartyLogin() {
        View register = getViewById("login_register");
        // LoginWindow.onClick switches on this tag; without it the tap could not be routed.
        register.setTag(LoginWindow.REGISTER);
        register.setOnClickListener(this.mOnClickListener);
    }

    /** The contact-service link opens the service page of the SDK's server in the browser. */
    public void setContactService(Activity activity) {
        TextView contact = (TextView) getViewById("contact_service");
        setTextViewAntiAlias(contact);
        // The page URL is built at tap time through getPageUrl with the path service.
        contact.setOnClickListener(v -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(LdSdkManger.getInstance().getPageUrl(activity, "service")))));
    }

    /**
     * Code 1000 closes the window and reaches its listener; any other code shows its message.
     * type 3 (no phone bound) asks for nothing more: the window has no bind-phone view.
     */
    public boolean handleLoginResult(Activity activity, int type, int code, String msg, Session session,
                                     View.OnClickListener listener) {
        // Only 1000 counts as success. false tells the caller that the page stays as it is.
        if (code != 1000) {
            LdToastUitl.ToastMessage(activity, msg);
            return false;
        }
        // Outside a LoginWindow, success is reported only by the return value, and nothing is
        // closed.
        if (listener instanceof LoginWindow) {
            ((LoginWindow) listener).loginDone(code, msg, session);
        }
        return true;
    }

    /** Code 1000 goes back to login with the new name filled in; any other code shows its message. */
    boolean handleRegisterResult(Activity activity, String userName, int type, int code, String msg,
                                 View.OnClickListener listener) {
        // A toast is shown for both outcomes: a fixed success text for 1000, the server's message
        // otherwise.
        LdToastUitl.ToastMessage(activity, code == 1000 ? "注册成功" : msg);
        if (code != 1000) {
            return false;
        }
        // userName is prefilled on the login page so the new account can log in at once.
        if (listener instanceof LoginWindow) {
            ((LoginWindow) listener).showLogin(userName);
        }
        return true;
    }
}
