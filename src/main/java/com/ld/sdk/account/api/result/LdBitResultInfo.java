/*
 * Reply carrying ldbitnum, ldscore, an order status, a VIP discount and ldbitcharge, all kept as
 * the server sends them.
 */
package com.ld.sdk.account.api.result;

public class LdBitResultInfo extends ApiResponse<LdBitResultInfo.DataBean> {
    public static class DataBean {
        public String ldbitnum;
        public String ldscore;
        public String order_status;
        public int vipdiscount;
        public String ldbitcharge;
    }
}
