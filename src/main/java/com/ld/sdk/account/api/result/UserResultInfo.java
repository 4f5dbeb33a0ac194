/*
 * Reply that refreshes ldBit, msgList and the user's VIP level.
 */
package com.ld.sdk.account.api.result;

public class UserResultInfo extends ApiResponse<UserResultInfo.DataBean> {
    public static class DataBean {
        public String ldBit;
        public String msgList;
        public int vipLevel;
    }
}
