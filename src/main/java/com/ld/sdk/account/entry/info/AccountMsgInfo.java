/*
 * One account message with its type, text, time and read flag.
 */
package com.ld.sdk.account.entry.info;

public class AccountMsgInfo {
    public int id;
    public int msgType;
    public String title;
    public String content;
    public String time;
    public int isRead;
}
