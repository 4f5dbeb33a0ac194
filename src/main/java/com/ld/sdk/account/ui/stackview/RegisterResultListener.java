/*
 * Receives the outcome of a registration request: it reopens submitting, closes the progress
 * dialog, finishes tracking and lets handleRegisterResult decide success. Only on success is the
 * account saved to UserAccountMgr and the form cleared.
 */
package com.ld.sdk.account.ui.stackview;

import android.app.Activity;
import android.app.Dialog;

import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.listener.RequestListener;
import com.ld.sdk.tracker.ActionTrackerMgr;

class RegisterResultListener implements RequestListener {
    final RegisterAccountView registerView;
    final Dialog progressDialog;
    final Activity activity;
    final int trackSeq;
    final AccountInfo accountInfo;

    RegisterResultListener(RegisterAccountView registerAccountView, Dialog dialog, Activity activity,
                           int seq, AccountInfo accountInfo) {
        this.registerView = registerAccountView;
        this.progressDialog = dialog;
        this.activity = activity;
        this.trackSeq = seq;
        this.accountInfo = accountInfo;
    }

    @Override
    public void callback(int code, String msg) {
        // Allows another submit.
        this.registerView.submitting = false;
        this.progressDialog.dismiss();
        // Code 1000 finishes the track with no error message; any other code passes msg.
        String errorMsg = (code == 1000) ? null : msg;
        ActionTrackerMgr.getInstance().finishTrack(this.activity, this.trackSeq, errorMsg);
        // The username comes from the AccountInfo captured at submit time, not from the form,
        // which may have changed since.
        boolean registered = this.registerView.handleRegisterResult(activity, accountInfo.userName, 1, code, msg, this.registerView.clickListener);
        if (registered) {
            // The fields are cleared only after a successful registration; on failure the user's
            // input stays in place.
            UserAccountMgr.getInstance().saveAccount(this.accountInfo);
            this.registerView.usernameInput.setText("");
            this.registerView.passwordInput.setText("");
            this.registerView.confirmPwdInput.setText("");
        }
    }
}
