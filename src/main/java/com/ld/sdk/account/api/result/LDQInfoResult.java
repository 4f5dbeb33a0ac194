/*
 * Reply describing an app version: its code, its name and its download address.
 */
package com.ld.sdk.account.api.result;

public class LDQInfoResult extends ApiResponse<LDQInfoResult.DataBean> {
    public static class DataBean {
        public int versionCode;
        public String versionName;
        public String downloadUrl;
    }
}
