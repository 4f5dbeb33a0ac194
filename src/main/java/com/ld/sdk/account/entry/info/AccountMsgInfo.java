package com.ld.sdk.account.entry.info;

public class AccountMsgInfo {
    public int msgType;
}
