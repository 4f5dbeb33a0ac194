/*
 * Int switches from the init answer, such as the pay limit and real-name auth.
 */
package com.ld.sdk.account.api.result;

public class InitResult {
    public int ispaylimit;
    public int isRealAuth;
    public int isCoupon;
    public int isOnlineNet;
    public int ldStoreGameId;
}
