package com.ld.sdk.account.api.result;

public class UserResultInfo {
    public int code;
    public DataBean data;

    public static class DataBean {
        public String ldBit;
        public String msgList;
        public int vipLevel;
    }
}
