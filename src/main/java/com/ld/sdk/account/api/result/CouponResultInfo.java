/*
 * Holds the user's coupons and their count; each coupon carries an amount and a read flag.
 */
package com.ld.sdk.account.api.result;

import java.util.List;

public class CouponResultInfo {
    public List<ListBean> list;
    public int count;

    public static class ListBean {
        public int id;
        public String name;
        public int amount;
        public int isRead;
    }
}
