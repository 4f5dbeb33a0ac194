/*
 * Lets the game react when the exit dialog is closed without choosing exit.
 */
package com.ld.sdk.account.ui.dlg;

/** The exit dialog was closed by its close icon. */
public interface CloseCallback {
    void onClose();
}
