/*
 * Wraps a non-cancelable Dialog for entering a name and ID card number, built and shown entirely
 * in the constructor. A single TextWatcherAdapter watches both fields together with the submit
 * button, submission goes to VerifySubmitListener, and each dismissal passes through
 * VerifyDismissListener with the caller's listener. The force flag hides the close icon and is
 * exposed through isForceVerify.
 */
package com.ld.sdk.account.ui.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.VerifyIdCardListener;
import com.ld.sdk.account.ui.stackview.weight.MyEditText;
import com.ld.sdk.common.util.ResUtil;

/**
 * 验证身份证弹框
 */
public class VerifyIdCardDialog {
    boolean verified;
    private boolean forceVerify;

    public VerifyIdCardDialog(final Activity activity, final VerifyIdCardListener idCardListener, boolean force) {
        // With no usable activity nothing is built, so dialog stays null, dismissDialog does
        // nothing and isDialogShowing returns false.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.forceVerify = force;
        LdSdkManger.getInstance().closeDialog();
        View view = LayoutInflater.from(activity).inflate(
                ResUtil.getResId(activity, "layout", "ld_login_verify_id_card"), null);
        final MyEditText name = (MyEditText) ResUtil.findView(activity, "ld_login_account_verify_name", view);
        //  身份证
        final MyEditText idCard = (MyEditText) ResUtil.findView(activity, "ld_login_account_verify_id_card", view);
        final Button submit = (Button) ResUtil.findView(activity, "ld_login_account_verify_submit", view);
        TextWatcherAdapter textWatcherListener = new TextWatcherAdapter(this, submit, name, idCard);
        name.setTextWatcherListener(textWatcherListener);
        idCard.setTextWatcherListener(textWatcherListener);
        // 提交
        submit.setOnClickListener(new VerifySubmitListener(this, name, idCard, submit, idCardListener, activity));

        dialog = new Dialog(activity, ResUtil.getResId(activity, "style", "package_code_dialog_shadow"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final ImageView closeImg = (ImageView) ResUtil.findView(activity, "close_dialog_img", view);
        // When forced, the close icon is GONE, and since back and outside taps are disabled above,
        // the close listener cannot be triggered from this view.
        if (force) {
            closeImg.setVisibility(View.GONE);
        } else {
            closeImg.setVisibility(View.VISIBLE);
        }
        closeImg.setOnClickListener(new VerifyCloseListener(this));
        dialog.setOnDismissListener(new VerifyDismissListener(this, idCardListener));
        dialog.show();
    }

    private Dialog dialog;

    public boolean isForceVerify() {
        return forceVerify;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }
}
