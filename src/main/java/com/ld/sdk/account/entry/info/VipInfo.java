/*
 * The VIP level, with ldbit and ldscore held as ints.
 */
package com.ld.sdk.account.entry.info;

public class VipInfo {
    public int vipLevel;
    public int ldbit;
    public int ldscore;
}
