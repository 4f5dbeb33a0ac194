/*
 * String predicates. isEmpty treats only null and the zero-length string as empty, so whitespace
 * counts as content.
 */
package com.ld.sdk.common.util;

public class StringCheckUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** At least one ASCII letter and one digit. */
    public static boolean containsLetterAndDigit(String s) {
        return s != null && s.matches(".*[A-Za-z].*") && s.matches(".*\\d.*");
    }
}
