/*
 * Holds three counts: messages, gifts and coupons.
 */
package com.ld.sdk.account.api.result;

public class BubbleBean {
    public int msgNum;
    public int giftNum;
    public int couponNum;
}
