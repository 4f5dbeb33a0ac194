/*
 * Submit button of the ID-card prompt. It reads both fields, hands them to AccountMgr.verifyIdCard
 * and handles the asynchronous answer. It shares the dialog's verified flag with
 * VerifyDismissListener, which reports only while that flag is still false.
 */
package com.ld.sdk.account.ui.dlg;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.api.VerifyIdCardListener;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.listener.RequestListener;
import com.ld.sdk.account.ui.stackview.weight.MyEditText;
import com.ld.sdk.common.util.LdToastUitl;

/**
 * Sends the name and ID number. On the server's answer (its authstatus, below 1000) the listener
 * hears the code, the birthday and adulthood and the dialog closes; an error is shown as a toast
 * and the dialog stays.
 */
class VerifySubmitListener implements View.OnClickListener {
    final VerifyIdCardDialog dialog;
    final MyEditText name;
    final MyEditText idCard;
    final Button submit;
    final VerifyIdCardListener listener;
    final Activity activity;

    VerifySubmitListener(VerifyIdCardDialog dialog, MyEditText name, MyEditText idCard, Button submit,
                         VerifyIdCardListener listener, Activity activity) {
        this.dialog = dialog;
        this.name = name;
        this.idCard = idCard;
        this.submit = submit;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final AccountInfo info = new AccountInfo();
        // Both values are trimmed, so spaces typed around the name or the number are not sent.
        info.realName = name.getTextContent().trim();
        info.card = idCard.getTextContent().trim();
        // The button is disabled while the request runs, so repeated taps cannot send it twice.
        submit.setEnabled(false);
        AccountMgr.getInstance().verifyIdCard(info, new RequestListener() {
            @Override
            public void callback(int code, String msg) {
                // The button is re-enabled first in the callback, for success and error alike.
                submit.setEnabled(true);
                // Codes of 1000 and above are errors here. The message goes to a toast and the
                // prompt stays open for another try.
                if (code >= 1000) {
                    LdToastUitl.ToastMessage(activity, msg);
                    return;
                }
                // This is set before dismissDialog so the dismiss listener sees it and does not
                // also report code 0.
                dialog.verified = true;
                // The birthday is derived from the submitted card number. Adulthood is read from
                // the current session, not from the answer.
                listener.callback(code, LdSdkManger.getBirthday(info.card),
                        AccountMgr.getInstance().getCurSession().isAdult);
                dialog.dismissDialog();
            }
        });
    }
}
