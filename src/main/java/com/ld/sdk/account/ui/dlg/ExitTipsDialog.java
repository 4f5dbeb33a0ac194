/*
 * Builds a title-less exit prompt whose body shows either a plain exit hint or, when
 * ScreenFitUtils.isFileExists() is true and the init result carries a nonzero ldStoreGameId, a
 * title and QR layout filled through a gift data request. The close, exit and download buttons
 * each get a listener holding this dialog, and exitListener and downloadListener are assigned
 * through their setters. Back presses and outside taps do not close it.
 */
package com.ld.sdk.account.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.sdk.account.AccountApiImpl;
import com.ld.sdk.account.api.result.InitResult;
import com.ld.sdk.charge.util.ScreenFitUtils;
import com.ld.sdk.common.util.ContentSizeUtils;
import com.ld.sdk.common.util.ResUtil;

public class ExitTipsDialog extends Dialog {

    ExitCallback exitListener;
    CloseCallback closeListener;
    DownloadCallback downloadListener;

    public ExitTipsDialog(Context context) {
        super(context, ResUtil.getResId(context, "style", "KKKDialog"));
        setCanceledOnTouchOutside(false);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View root = LayoutInflater.from(context).inflate(ResUtil.getResId(context, "layout", "ld_dialog_tips"), null);
        setContentView(root);
        View contentLayout = ResUtil.findView(context, "dialog_content_layout", root);
        ContentSizeUtils.adjustContentSize(context, contentLayout);

        // findViewById on the dialog works here only because setContentView already ran; the other
        // views are looked up on root directly.
        ImageView close = findViewById(ResUtil.getResId(context, "id", "kkk_dialog_close"));
        ImageView imageAd = root.findViewById(ResUtil.getResId(context, "id", "image_ad"));
        Button exit = root.findViewById(ResUtil.getResId(context, "id", "exit"));
        Button download = root.findViewById(ResUtil.getResId(context, "id", "download_app"));
        View exitHintView = ResUtil.findView(context, "exit_hint", root);
        View qrcodeLayout = ResUtil.findView(context, "qrcode_layout", root);
        TextView titleTv = (TextView) ResUtil.findView(context, "title_tv", root);
        InitResult initResult = AccountApiImpl.getInstance().getInitResult();
        // The QR branch hides the hint first and hands the views to GiftDataCallback; a null init
        // result or a zero game id falls back to the hint-only layout.
        if (ScreenFitUtils.isFileExists() && initResult != null && initResult.ldStoreGameId != 0) {
            toggleViewsVisibility(titleTv, exitHintView, qrcodeLayout, false);
            AccountApiImpl.getInstance().getGiftData(new GiftDataCallback(this, imageAd, titleTv, exitHintView, qrcodeLayout));
        } else {
            toggleViewsVisibility(titleTv, exitHintView, qrcodeLayout, true);
        }

        close.setOnClickListener(new CloseClickListener(this));
        exit.setOnClickListener(new ExitClickListener(this));
        download.setOnClickListener(new DownloadClickListener(this));
    }

    /**
     * When hintOnly is true, only the exit hint shows. The title becomes INVISIBLE and keeps its
     * space, and the QR layout becomes GONE. When hintOnly is false, the title and QR layout show
     * and the hint becomes GONE.
     */
    final void toggleViewsVisibility(View titleTv, View exitHintView, View qrcodeLayout, boolean hintOnly) {
        titleTv.setVisibility(hintOnly ? View.INVISIBLE : View.VISIBLE);
        qrcodeLayout.setVisibility(hintOnly ? View.GONE : View.VISIBLE);
        exitHintView.setVisibility(hintOnly ? View.VISIBLE : View.GONE);
    }

    public void setExitListener(ExitCallback exitListener) {
        this.exitListener = exitListener;
    }


    public void setDownloadListener(DownloadCallback downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and never closes the dialog; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
