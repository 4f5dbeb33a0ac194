/*
 * Lets the game start the download that the exit dialog offers.
 */
package com.ld.sdk.account.ui.dlg;

/** The exit dialog's download button was pressed. */
public interface DownloadCallback {
    void onDownload();
}
