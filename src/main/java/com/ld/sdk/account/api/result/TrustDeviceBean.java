/*
 * One trusted device: its id, its last login time, and whether it is the current device.
 */
package com.ld.sdk.account.api.result;

public class TrustDeviceBean {
    public String deviceId;
    public long lastLoginTime;
    public int isCurrent;
}
