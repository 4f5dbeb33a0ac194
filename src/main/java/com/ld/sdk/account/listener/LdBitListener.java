/*
 * Receives a result code and message, with the ldbit reply's fields spread out as arguments.
 */
package com.ld.sdk.account.listener;

public interface LdBitListener {
    void ldBit(int code, String msg, String ldbitnum, String ldscore, String orderStatus, int vipdiscount, String ldbitcharge);
}
