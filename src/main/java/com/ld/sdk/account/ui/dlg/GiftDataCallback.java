/*
 * Receives the store game's gift data for ExitTipsDialog and fills the dialog's gift panel. When
 * there is no gift, it asks the dialog to switch the title, exit hint and QR code views to the
 * plain layout. Otherwise it shows the first gift's game name and description, together with the
 * gift picture.
 */
package com.ld.sdk.account.ui.dlg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.sdk.account.api.result.GameInfoBean;
import com.ld.sdk.account.api.result.PackageResultInfo;
import com.ld.sdk.account.listener.GameInfoListener;
import com.ld.sdk.common.util.ResUtil;

/** Fills the exit dialog's gift panel with the store game's first gift, else shows the plain hint. */
class GiftDataCallback implements GameInfoListener {
    final ExitTipsDialog dialog;
    final ImageView imageAd;
    final TextView titleTv;
    final View exitHintView;
    final View qrcodeLayout;

    GiftDataCallback(ExitTipsDialog dialog, ImageView imageAd, TextView titleTv, View exitHintView, View qrcodeLayout) {
        this.dialog = dialog;
        this.imageAd = imageAd;
        this.titleTv = titleTv;
        this.exitHintView = exitHintView;
        this.qrcodeLayout = qrcodeLayout;
    }

    @Override
    public void listener(GameInfoBean info) {
        // Null info, a null list and an empty list all take the same plain path, so callers never
        // need to filter the answer first.
        if (info == null || info.giftList == null || info.giftList.isEmpty()) {
            // The final true picks the plain layout; how each view is shown or hidden is decided
            // by toggleViewsVisibility in the dialog.
            dialog.toggleViewsVisibility(titleTv, exitHintView, qrcodeLayout, true);
            return;
        }
        PackageResultInfo.DataBean.ReceivedlistBean gift = info.giftList.get(0);
        // Example: gameName "A" and packageDesc "B" are joined as "A：B", with a full-width colon
        // between them.
        titleTv.setText(gift.gameName + "：" + gift.packageDesc);
        // The picture is looked up by type and name through ResUtil, so the app's resources must
        // contain a drawable named ld_exit_gift.
        imageAd.setImageResource(ResUtil.getResId(dialog.getContext(), "drawable", "ld_exit_gift"));
    }
}
