/*
 * Reports how a payment ended: success with order and amount, failure, or cancel.
 */
package com.ld.sdk.account.api;

public interface PayCallback {
    void paySuccess(String orderId, String amount, String msg);

    void payFail(String msg);

    void payCancel();
}
