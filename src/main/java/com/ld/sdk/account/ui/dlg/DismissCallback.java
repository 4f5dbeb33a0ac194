/*
 * A no-argument hook run when a dialog is dismissed.
 */
package com.ld.sdk.account.ui.dlg;

public interface DismissCallback {
    void onDismiss();
}
