/*
 * Receives payment results on the given Looper and reports them to the callback's listener. Only
 * messages with what == 1 are handled, and msg.obj must then be the Map<String, String> result,
 * which is wrapped in a PayResult and judged by its resultStatus.
 */
package com.ld.sdk.charge.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

class PayResultHandler extends Handler {

    final PayCallback2 callback;

    PayResultHandler(PayCallback2 callback, Looper looper) {
        super(looper);
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unused")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                PayResult payResult = new PayResult(callback, (Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    callback.listener.onSuccess("本次订单已支付成功");
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    callback.listener.onSuccess("本次订单已支付成功");
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    // 6001 ends in onCancel, not onFailure.
                    callback.listener.onCancel();
                } else {
                    String errorDesc = "订单支付失败";
                    // String.valueOf turns a null status into "null", which matches no case and
                    // keeps the default failure text; any unlisted code also gets that text.
                    switch (String.valueOf(resultStatus)) {
                        case "4000":
                            errorDesc = "订单支付失败";
                            break;
                        case "5000":
                            errorDesc = "重复下单";
                            break;
                        case "6001":
                            errorDesc = "取消支付";
                            break;
                        case "6002":
                            errorDesc = "网络连接出错";
                            break;
                    }

                    // Exactly one listener method is called per handled message.
                    callback.listener.onFailure(errorDesc);
                }
                break;
            }
            default:
                break;
        }
    }
}
