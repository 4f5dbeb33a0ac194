/*
 * Null-tolerant string equality, where a null equals only another null.
 */
package com.alibaba.sdk.android.httpdns.utils;

public class CommonUtil {

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
