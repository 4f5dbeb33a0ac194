/*
 * Lets the game quit when the user confirms exit in the dialog.
 */
package com.ld.sdk.account.ui.dlg;

/** The exit dialog's exit button was pressed. */
public interface ExitCallback {
    void onExit();
}
