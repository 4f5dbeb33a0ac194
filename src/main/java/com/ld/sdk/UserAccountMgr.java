/*
 * Keeps per-user SDK state in one eager singleton. Consent is written to the device preference
 * under KEY_EMPOWERED, so it outlives the process. The agreement checkbox flags, the login
 * listener and the saved account live only in memory and start as false or null. Callers read back
 * exactly what was last set; nothing here checks or clears it.
 */
package com.ld.sdk;

import android.content.Context;

import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.listener.LoginListener;
import com.ld.sdk.common.tools.pref.UserPreference;

/**
 * The user's consent (kept in preferences), the agreement checkboxes of the login and register
 * views, the login view's result listener and the last registered account.
 */
public class UserAccountMgr {
    private static final UserAccountMgr INSTANCE = new UserAccountMgr();
    private static final String KEY_EMPOWERED = "ld_user_empowered";

    private boolean loginAgreementChecked;
    private boolean registerAgreementChecked;
    private LoginListener loginListener;
    private AccountInfo savedAccount;

    public static UserAccountMgr getInstance() {
        return INSTANCE;
    }

    public void setEmpowered(Context context, boolean empowered) {
        // The preference stores strings, so the flag is kept as "1" or "0".
        UserPreference.getDevicePreference().setPrefString(context, KEY_EMPOWERED, empowered ? "1" : "0");
    }

    public boolean isEmpowered(Context context) {
        // Anything other than "1", including a missing key (read as the default "0"), counts as
        // not empowered.
        return "1".equals(UserPreference.getDevicePreference().getPrefString(context, KEY_EMPOWERED, "0"));
    }

    public void setLoginAgreementChecked(boolean checked) {
        loginAgreementChecked = checked;
    }

    public boolean isLoginAgreementChecked() {
        return loginAgreementChecked;
    }

    public void setRegisterAgreementChecked(boolean checked) {
        registerAgreementChecked = checked;
    }

    public boolean isRegisterAgreementChecked() {
        return registerAgreementChecked;
    }

    /** The login view registers its result listener here; a login started elsewhere can report to it. */
    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    /** Keeps the account just registered, so the login form can be filled with its name. */
    public void saveAccount(AccountInfo accountInfo) {
        savedAccount = accountInfo;
    }

    public AccountInfo getSavedAccount() {
        return savedAccount;
    }
}
