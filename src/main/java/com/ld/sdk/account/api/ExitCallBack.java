/*
 * Receives how the exit dialog ended, as a code and a description.
 */
package com.ld.sdk.account.api;

public interface ExitCallBack {
    /** code 0: the user chose to exit; any other code: the dialog was closed. */
    void onFinish(int code, String desc);
}
