/*
 * A user's public view: name, login way and portrait address.
 */
package com.ld.sdk.account.entry.info;

public class PublicUserInfo {
    public String username;
    public int login_way;
    public String portrait_url;
}
