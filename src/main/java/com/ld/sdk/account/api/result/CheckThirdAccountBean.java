/*
 * Reply to a third-party account check: whether it is bound, and to which user.
 */
package com.ld.sdk.account.api.result;

public class CheckThirdAccountBean extends ApiResponse<CheckThirdAccountBean.DataBean> {
    public static class DataBean {
        public int isBind;
        public String uid;
        public String username;
    }
}
