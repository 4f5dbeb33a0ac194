/*
 * Reply with ldbitnum, the VIP level and the number of unpaid orders.
 */
package com.ld.sdk.account.api.result;

public class DetailsResult extends ApiResponse<DetailsResult.DataBean> {
    public static class DataBean {
        public String ldbitnum;
        public int vipLevel;
        public int unpaidOrders;
    }
}
