/*
 * Forwards the exit dialog's download button to the dialog's download listener; when none is set,
 * the click does nothing.
 */
package com.ld.sdk.account.ui.dlg;

import android.view.View;

/** Opens the download; the dialog stays open so the user can still exit or close. */
class DownloadClickListener implements View.OnClickListener {
    final ExitTipsDialog dialog;

    DownloadClickListener(ExitTipsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.downloadListener != null) {
            dialog.downloadListener.onDownload();
        }
    }
}
