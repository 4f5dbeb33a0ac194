/*
 * Reply to an ID-card check: the adult flag and the auth status.
 */
package com.ld.sdk.account.api.result;

public class VerifyCardIdResultInfo extends ApiResponse<VerifyCardIdResultInfo.DataBean> {
    public static class DataBean {
        public int isadult;
        public int authstatus;
    }
}
