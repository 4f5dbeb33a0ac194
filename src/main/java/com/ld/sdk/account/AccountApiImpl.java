/*
 * Gives the SDK's views one object for account calls, each forwarding to the AccountMgr singleton.
 * Only autoLogin and accountLogin do more, by building the LoginInfo that AccountMgr.login
 * expects. Instances hold no state, so the shared INSTANCE and one created by reflection behave
 * the same.
 */
package com.ld.sdk.account;

import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.api.result.InitResult;
import com.ld.sdk.account.db.UserDataBase;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.LoginInfo;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.listener.GameInfoListener;
import com.ld.sdk.account.listener.LoginListener;
import com.ld.sdk.account.listener.RequestListener;

/**
 * The views' way into AccountMgr. OrderApi also creates one by reflection (public no-arg
 * constructor) for getSignHeader.
 */
public class AccountApiImpl {
    private static final AccountApiImpl INSTANCE = new AccountApiImpl();

    public AccountApiImpl() {
    }

    public static AccountApiImpl getInstance() {
        return INSTANCE;
    }

    public InitResult getInitResult() {
        return AccountMgr.getInstance().getInitResult();
    }

    /** The gifts of the store game named by the init result; null data on failure. */
    public void getGiftData(GameInfoListener listener) {
        AccountMgr.getInstance().getGiftData(0, listener);
    }

    /**
     * Logs in with a saved session: sessionId is its uid, loginInfo its token. The server wants the
     * username with the token, so the username is taken from the saved session of that uid.
     */
    public void autoLogin(String sessionId, String loginInfo, LoginListener listener) {
        LoginInfo info = new LoginInfo();
        // Auto mode sends the stored token as auth and sets no password.
        info.loginmode = "auto";
        info.auth = loginInfo;
        // Searches every stored session for one whose sessionId matches, and the first match wins.
        // If none matches, or sessionId is null, username stays unset and the login is still sent.
        for (Session session : UserDataBase.getInstance(AccountMgr.getInstance().getContext()).getAllSessions()) {
            if (sessionId != null && sessionId.equals(session.sessionId)) {
                info.username = session.userName;
                break;
            }
        }
        AccountMgr.getInstance().login(info, listener);
    }

    public void accountLogin(String user, String pwd, LoginListener listener) {
        LoginInfo info = new LoginInfo();
        // Username mode sends the typed name and password as given, with no token.
        info.loginmode = "username";
        info.username = user;
        info.password = pwd;
        AccountMgr.getInstance().login(info, listener);
    }

    public void accountReg(AccountInfo accountInfo, RequestListener listener) {
        AccountMgr.getInstance().registerAccount(accountInfo, listener);
    }

    public String getSignHeader(String json) {
        return AccountMgr.getInstance().getSignHeader(json);
    }
}
