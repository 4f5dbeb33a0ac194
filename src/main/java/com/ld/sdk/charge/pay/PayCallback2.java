/*
 * Runs one Alipay payment for each pay call. A handler on the main looper is created first; a new
 * thread then blocks in PayTask.payV2 and posts the raw result to it as message 1. The listener is
 * package-private so PayResultHandler, given this object, can reach it.
 */
package com.ld.sdk.charge.pay;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Pays with Alipay off the main thread; PayResultHandler hands the outcome to the listener on
 * the main thread.
 */
public class PayCallback2 {
    public interface Listener {
        void onSuccess(String desc);

        void onCancel();

        void onFailure(String desc);
    }

    final Listener listener;
    private final Activity activity;

    public PayCallback2(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pay(final String orderInfo) {
        final PayResultHandler handler = new PayResultHandler(this, Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                // Blocks until Alipay returns; true asks it to show its loading view.
                msg.obj = new PayTask(activity).payV2(orderInfo, true);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
