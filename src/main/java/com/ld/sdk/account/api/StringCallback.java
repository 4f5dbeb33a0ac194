/*
 * Hands a request's raw answer back to the caller as a string.
 */
package com.ld.sdk.account.api;

public interface StringCallback {
    /**
     * The raw answer, "" when there is none.
     */
    void onResult(String result);
}
