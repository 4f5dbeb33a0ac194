/*
 * Adds no behavior to Dialog: one constructor passes a theme resource id through, and the other
 * uses the default theme.
 */
package com.ld.sdk.account.ui.dlg;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog of the SDK, in the given style.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
