/*
 * Selects which IP families a lookup asks for: IPv4, IPv6, or both.
 */
package com.alibaba.sdk.android.httpdns;

/**
 * 解析的ip类型; HostRecord stores the ordinal, so the order stays.
 */
public enum RequestIpType {
    v4,
    v6,
    both
}
