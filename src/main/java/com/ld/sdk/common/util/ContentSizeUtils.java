/*
 * One-step layout helper that sets only the width and leaves any existing height as it is.
 */
package com.ld.sdk.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class ContentSizeUtils {

    /** Gives a dialog's content 85% of the screen's shorter side as its width. */
    public static void adjustContentSize(Context context, View content) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // On a 1080 × 1920 screen, 1080 × 0.85 = 918 px after the cast truncates; using the
        // shorter side gives the same width in both orientations.
        int width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.85f);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = width;
        }
        content.setLayoutParams(lp);
    }
}
