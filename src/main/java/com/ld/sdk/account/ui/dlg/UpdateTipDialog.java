/*
 * Update prompt built on UpdateDialogBase whose message depends on whether a content provider
 * answers a query for this app's package; the result is kept in gameCenterMode for code in this
 * package, and the update button is handled by UpdateConfirmListener.
 */
package com.ld.sdk.account.ui.dlg;

import android.content.Context;
import android.net.Uri;

public class UpdateTipDialog extends UpdateDialogBase {

    boolean gameCenterMode = false;

    public UpdateTipDialog(Context context) {
        super(context);
        initContent(context);
    }

    private void initContent(Context context) {
        if (isGameCenterInstalled(context)) {
            messageView.setText("请更新星云游戏中心后重新登录");
            gameCenterMode = true;
        } else {
            messageView.setText("请更新星云助手后重新登录");
        }

        setTexts("提示", "更新", "");
        setupButtons();
        setConfirmListener(new UpdateConfirmListener(this, context));
    }

    /**
     * 检测游戏中心的内容提供者能否响应当前包名的查询
     */
    private boolean isGameCenterInstalled(Context context) {
        boolean result = false;
        try {
            Uri uri = Uri.parse("content://com.android.flysilkworm.app.shared");
            // A null reply or any exception counts as not installed; the exception is only
            // printed.
            if (context.getContentResolver().call(uri, "eindex", context.getPackageName(), null) != null) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
