/*
 * Handles the confirm tap of the update prompt. It picks an intent from UpdateTipDialog's
 * gameCenterMode as it is at tap time, starts that intent, then closes the dialog it was built
 * with.
 */
package com.ld.sdk.account.ui.dlg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ld.sdk.LdSdkManger;

/**
 * Opens the update: the game center app when it answered (gameCenterMode), else the assistant's
 * download page on the SDK's server.
 */
class UpdateConfirmListener implements View.OnClickListener {
    /** The package of the game center whose provider UpdateTipDialog asks. */
    static final String GAME_CENTER_PACKAGE = "com.android.flysilkworm";
    final UpdateTipDialog dialog;
    final Context context;

    UpdateConfirmListener(UpdateTipDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The launch intent is looked up only in gameCenterMode. It is null when that package is
        // not installed or has no launcher entry.
        Intent intent = dialog.gameCenterMode
                ? context.getPackageManager().getLaunchIntentForPackage(GAME_CENTER_PACKAGE) : null;
        // Both modes fall back to a browser page, and the page's path depends on the mode.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LdSdkManger.getInstance().getPageUrl(context,
                    dialog.gameCenterMode ? "download/gamecenter" : "download/assistant")));
        }
        // This flag lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        dialog.dismiss();
    }
}
