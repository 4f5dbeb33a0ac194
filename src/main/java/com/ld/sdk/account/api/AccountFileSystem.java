/*
 * A single, eagerly created instance reads and writes accounts through UserDataBase. The account
 * list and auto-login both take getAllSessions in its order, so the first session there is the one
 * auto-loaded.
 */
package com.ld.sdk.account.api;

import android.content.Context;

import com.ld.sdk.account.db.UserDataBase;
import com.ld.sdk.account.entry.info.PublicUserInfo;
import com.ld.sdk.account.entry.info.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts, kept in UserDataBase.
 */
public class AccountFileSystem {
    private static final AccountFileSystem INSTANCE = new AccountFileSystem();

    private AccountFileSystem() {
    }

    public static AccountFileSystem getInstance() {
        return INSTANCE;
    }

    /** The saved accounts, newest first; empty when none. */
    public List<PublicUserInfo> getUserAccountList(Context context) {
        List<PublicUserInfo> list = new ArrayList<>();
        // Only the username, login way and portrait URL are copied into each entry; other session
        // fields stay in the database.
        for (Session session : UserDataBase.getInstance(context).getAllSessions()) {
            PublicUserInfo info = new PublicUserInfo();
            info.username = session.userName;
            info.login_way = session.loginWay;
            info.portrait_url = session.avatarUrl;
            list.add(info);
        }
        return list;
    }

    /** Saves the session now, replacing the one saved under the same userName. */
    public void syncSaveUserData(Context context, Session session) {
        UserDataBase.getInstance(context).saveSession(session);
    }

    /** The most recently saved session, or null. */
    public Session autoLoadUser(Context context) {
        Session[] sessions = UserDataBase.getInstance(context).getAllSessions();
        // Relies on the same newest-first order as the list; with no saved session the result is
        // null.
        return sessions.length > 0 ? sessions[0] : null;
    }
}
