// A plain stand-in for the host game platform (not the real library).
package com.xinxin.gamesdk.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String msg) {
        Log.i("xinxin", msg);
    }
}
