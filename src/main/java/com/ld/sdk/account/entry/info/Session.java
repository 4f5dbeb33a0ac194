/*
 * Holds everything known about the current user after login, mixing fields that are stored with
 * flags from the login reply. UserDataBase saves only some of these fields; the rest, such as
 * isLogin, realName or errorMessage, start at their defaults when a session is read back from the
 * database.
 */
package com.ld.sdk.account.entry.info;

import android.content.Context;

import com.ld.sdk.account.db.UserDataBase;

/**
 * The logged-in user; sessionId holds the uid and loginInfo the login token.
 */
public class Session {
    public boolean isLogin;
    public String sessionId;
    public String sign;
    public String loginInfo;
    public String mobile;
    public boolean hasPhone;
    public String userName;
    public int loginWay;
    public String realName;
    public String cardId;
    public boolean isAdult;
    public boolean isRegister;
    public boolean firstlogin;
    public String nickName;
    public String avatarUrl;
    public String ldbit;
    public String vipLevel;
    public int isbindwxqq;
    public String deviceId;
    public String sid;
    /**
     * autoLogin is kept as an int and saved as is, unlike hasPhone, which is stored as 0 or 1.
     */
    public int autoLogin;
    public int authstatus;
    public boolean isForceVerifyCardId;
    public boolean isShowNotice;
    public String errorMessage;
    public String errorTitle;
    public int popupsType;
    public int errorType;
    public String notice;
    public String timestamp;
    public int gametimes;
    public String createTime;
    public int ldYunVerify;
    public String thirdAccountList;
    public int unsetPassword;

    /** The session saved under that username, else a new one. */
    public static Session getSession(Context context, String username) {
        Session session = UserDataBase.getInstance(context).getSession(username);
        // Never null: an unknown or null username gives a blank Session with isLogin false and
        // every field at its default.
        return session != null ? session : new Session();
    }
}
