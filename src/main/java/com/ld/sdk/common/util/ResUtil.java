/*
 * Name-based lookups that resolve ids at run time against the app's package, so a renamed or
 * missing resource fails only when it is looked up.
 */
package com.ld.sdk.common.util;

import android.content.Context;
import android.view.View;

/**
 * Resources looked up by name in the app's own package.
 */
public class ResUtil {

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static View findView(Context context, String idName, View root) {
        return root.findViewById(getResId(context, "id", idName));
    }

    public static int getDimensionPixel(Context context, String dimenName) {
        // A missing name gives id 0, for which getDimensionPixelSize throws.
        return context.getResources().getDimensionPixelSize(getResId(context, "dimen", dimenName));
    }
}
