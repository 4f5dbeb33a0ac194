/*
 * Identity from a QQ or WeChat sign-in, with an optional phone and code to bind.
 */
package com.ld.sdk.account.entry.info;

/**
 * A QQ or WeChat login; loginType is "qq" or "wechat".
 */
public class QQWXLoginInfo {
    public String openId;
    public String loginType;
    public String appId;
    public String nickName;
    public String portraitUrl;
    public String bindPhone;
    public String bindPhoneAuth;
}
