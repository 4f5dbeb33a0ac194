/*
 * The birthday text, together with isBirthday, an int flag.
 */
package com.ld.sdk.account.entry.info;

public class UserBirthdayInfo {
    public String birthday;
    public int isBirthday;
}
