/*
 * Holds the inputs of a login request: credentials, a phone and code, a third-party identity, and
 * an optional phone to bind.
 */
package com.ld.sdk.account.entry.info;

/**
 * What a login sends; loginmode is "username", "phone", "auto", "qq", "wechat" or "qrcode".
 */
public class LoginInfo {
    public String loginmode;
    public String username;
    public String password;
    public String phone;
    public String auth;
    public String appid;
    public boolean isAccountReg;
    public String nickname;
    public String portraiturl;
    public String outopenid;
    public String bindPhone;
    public String bindPhoneAuth;
}
