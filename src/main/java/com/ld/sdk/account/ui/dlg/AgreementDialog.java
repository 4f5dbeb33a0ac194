/*
 * Shows a non-cancelable consent dialog whose text turns the 【用户协议】, 【隐私协议】 and, when a sharing
 * list URL is given, 【第三方信息共享清单】 tokens into links that open pages through LdSdkManger.jumpPage.
 * The constructor builds the view and shows it via setupAgreement, so onCreate runs afterwards and
 * only resizes the window. showCancelConfirm swaps a second confirmation panel into the same view,
 * and both confirm buttons end in showPermissionsOrFinish. The agreementText field is shared state
 * from which applyLinkSpan takes its offsets.
 */
package com.ld.sdk.account.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.sdk.LdReportDataMgr;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.account.api.UserEmpowerCallback;
import com.ld.sdk.account.utils.Utils;
import com.ld.sdk.common.util.ResUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgreementDialog extends Dialog {
    private String agreementText;
    /**
     * Number of characters painted black from the first match of each agreement token; the
     * third-party token passes 10 instead.
     */
    private int linkLength = 5;

    private View rootLayout;
    private View permissionsLayout;
    Context context;
    UserEmpowerCallback empowerCallback;

    /**
     * sharingListUrl is passed unchanged to jumpPage. When it is null or empty, the third-party
     * sharing list link is dropped.
     */
    public AgreementDialog(Context context, String sharingListUrl, UserEmpowerCallback userEmpowerCallback) {
        super(context, ResUtil.getResId(context, "style", "package_code_dialog_shadow"));
        this.context = context;
        empowerCallback = userEmpowerCallback;
        // setupAgreement ends with show(), so the dialog is already on screen when the constructor
        // returns.
        setupAgreement(sharingListUrl);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Resources resources = getContext().getResources();
        // Landscape caps the window height at 70% of the screen, e.g. 1080 px gives 756 px;
        // showPermissionsOrFinish later resets it to WRAP_CONTENT.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getWindow() != null) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.height = (int) (resources.getDisplayMetrics().heightPixels * 0.7d);
                getWindow().setAttributes(attributes);
            }
        }
    }

    public void setupAgreement(String sharingListUrl) {
        final View view = LayoutInflater.from(context).inflate(
                ResUtil.getResId(context, "layout", "ld_agreement_empower_layout"),
                null);
        TextView textView = (TextView) ResUtil.findView(context, "content_view", view);
        textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        rootLayout = ResUtil.findView(context, "root_layout", view);

        permissionsLayout = ResUtil.findView(context, "permissions_layout", view);

        // Portrait sets the root width to 78% of the screen, e.g. 1080 px gives 842 after the int
        // cast drops the .4; the cast requires the root's parent to be a FrameLayout.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams rootLayoutParam = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            rootLayoutParam.width = (int) (displayMetrics.widthPixels * 0.78);
            rootLayout.setLayoutParams(rootLayoutParam);
        }

        // applyLinkSpan finds offsets in this field rather than in the SpannableString, so both
        // must hold the same text when it is called.
        agreementText = textView.getText().toString();

        // Removing the separator together with the token makes the contains check below false, so
        // no third-party link is added unless the token also appears without a preceding 、.
        if (sharingListUrl == null || sharingListUrl.equals("")) {
            agreementText = agreementText.replace("、【第三方信息共享清单】", "");
        }
        SpannableString spannableString = new SpannableString(agreementText);

        applyLinkSpan(spannableString, "【用户协议】", linkLength, sharingListUrl);
        applyLinkSpan(spannableString, "【隐私协议】", linkLength, sharingListUrl);
        if (agreementText.contains("【第三方信息共享清单】")) {
            applyLinkSpan(spannableString, "【第三方信息共享清单】", 10, sharingListUrl);
        }

        textView.setText(spannableString);
        // LinkMovementMethod routes taps on ClickableSpan ranges to onClick; the transparent
        // highlight set above keeps the pressed link from getting a colored background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Button cancelButton = (Button) ResUtil.findView(context, "cancel_btn", view);
        Button confirmButton = (Button) ResUtil.findView(context, "confirm_btn", view);
        cancelButton.setOnClickListener(new AgreementCancelListener(this, view, sharingListUrl));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionsOrFinish(view);
            }
        });
        setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Back presses and outside taps are ignored, so the dialog closes through button handlers
        // or a dismiss call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        show();
    }

    final void showCancelConfirm(final View view, final String sharingListUrl) {
        View contentLayout = ResUtil.findView(context, "content_layout", view);
        View confirmLayout = ResUtil.findView(context, "confirm_layout", view);
        // INVISIBLE keeps the hidden content's space, so the dialog does not shrink while the
        // confirm panel shows; its confirm button passes the root view so showPermissionsOrFinish
        // can still find the permissions views.
        contentLayout.setVisibility(View.INVISIBLE);

        confirmLayout.setVisibility(View.VISIBLE);
        TextView textView = (TextView) ResUtil.findView(context, "confirm_content_view", confirmLayout);

        Button confirmButton = (Button) ResUtil.findView(context, "more_confirm_btn", confirmLayout);
        Button cancelButton = (Button) ResUtil.findView(context, "more_cancel_btn", confirmLayout);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionsOrFinish(view);
            }
        });
        cancelButton.setOnClickListener(new MoreCancelListener(this));
        textView.setText("取消《用户协议》或《隐私协议》的授权，你将无法继续进行游戏，请确认是否取消授权并退出游戏。");
        // This overwrites the shared agreementText, so the spans below and any later applyLinkSpan
        // call use the confirm message's offsets; the 《》 tokens map to the same page codes as the
        // 【】 ones.
        agreementText = textView.getText().toString();

        SpannableString spannableString = new SpannableString(agreementText);

        applyLinkSpan(spannableString, "《用户协议》", linkLength, sharingListUrl);
        applyLinkSpan(spannableString, "《隐私协议》", linkLength, sharingListUrl);

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
    }

    private void showPermissionsOrFinish(View view) {
        // Without ad serving, consent is reported through the callback and saved with setEmpowered
        // before dismissing; otherwise the dialog stays open and switches to the permissions
        // panel, whose button gets PermissionConfirmListener.
        if (!LdReportDataMgr.getInstance().isAdServing()) {
            empowerCallback.callback(true);
            UserAccountMgr.getInstance().setEmpowered(context, true);
            dismiss();
            return;
        }
        View button_layout_view = ResUtil.findView(context, "button_layout_view", view);
        permissionsLayout.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.GONE);
        button_layout_view.setVisibility(View.GONE);
        Button permissionConfirmBtn = (Button) ResUtil.findView(context, "permissions_confirm_btn", view);
        permissionConfirmBtn.setOnClickListener(new PermissionConfirmListener(this));
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

    /**
     * The token is compiled as a regex. 【】 and 《》 are not metacharacters, so they match literally.
     * Every occurrence gets a clickable, underline-free span.
     */
    private void applyLinkSpan(SpannableString spannableString, final String title, int colorLength, final String sharingListUrl) {
        // For example, 【用户协议】 found at index 3 with colorLength 5 is painted black over 3 to 8,
        // while its clickable span covers 3 to 9; only this first match is painted.
        int start = this.agreementText.indexOf(title);
        if (start >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), start, start + colorLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Matcher matcher = Pattern.compile(title).matcher(this.agreementText);
            while (matcher.find()) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Taps for which Utils.isFastDoubleClick returns true are ignored; the
                        // title then selects the page code given to jumpPage.
                        if (!Utils.isFastDoubleClick()) {
                            if (title.equals("【用户协议】") || title.equals("《用户协议》")) {
                                LdSdkManger.getInstance().jumpPage(context, sharingListUrl, 33);
                            } else if (title.equals("【隐私协议】") || title.equals("《隐私协议》")) {
                                LdSdkManger.getInstance().jumpPage(context, sharingListUrl, 35);
                            } else if (title.equals("【第三方信息共享清单】")) {
                                LdSdkManger.getInstance().jumpPage(context, sharingListUrl, 36);
                            }
                        }
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new NoUnderlineSpan(), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

}
