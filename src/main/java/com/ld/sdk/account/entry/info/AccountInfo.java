/*
 * Form input for account actions such as a password change, a phone rebinding, a real-name check
 * and a nickname change.
 */
package com.ld.sdk.account.entry.info;

public class AccountInfo {
    public String userName;
    public String password;
    public String confirmNewPwd;
    public String oldPassword;
    public String phone;
    public String newPhone;
    public String verifyCode;
    public String card;
    public String realName;
    public String nickName;
}
