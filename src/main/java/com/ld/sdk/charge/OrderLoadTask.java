/*
 * Runs order creation for ChargeActivity off the main thread: onPreExecute shows a non-cancelable
 * progress dialog, doInBackground sends the activity's chargeInfo to OrderApi, and onPostExecute
 * parses the reply and either opens the payment page or ends the activity as failed. The task
 * reads and writes the activity's fields directly, so chargeInfo must be set on the activity
 * before execute is called. Every failure path sets isPayFail and usually a description on the
 * activity before calling finish.
 */
package com.ld.sdk.charge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;

import com.ld.sdk.charge.order.OrderApi;
import com.ld.sdk.charge.util.DialogUtils;

@SuppressLint("StaticFieldLeak")
class OrderLoadTask extends AsyncTask<Integer, String, String> {
    final ChargeActivity activity;
    Dialog progressDialog;

    OrderLoadTask(ChargeActivity activity) {
        this.activity = activity;
    }

    protected String requestOrder(Integer... params) {
        if (activity.chargeInfo == null) {
            return null;
        } else {
            return OrderApi.getInstance().createOrder(activity.chargeInfo);
        }
    }

    protected void handleOrderResult(String result) {
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        // A null or empty body means the request threw or the HTTP status was not 200, so both are
        // reported as a network connection failure.
        if (result == null || "".equals(result)) {
            activity.payFailDesc = "网络连接失败，请检查网络设置";
            activity.isPayFail = true;
            activity.finish();
            return;
        }

        // 解析订单响应
        activity.chargeInfo.orderResponse = OrderApi.getInstance().parseOrderResponse(result);
        // 检查返回码
        if (activity.chargeInfo.orderResponse == null || activity.chargeInfo.orderResponse.code != 200) {
            // A body that could not be parsed yields a null response and a generic server order
            // error; otherwise the server's own msg is shown.
            activity.payFailDesc = activity.chargeInfo.orderResponse == null ? "服务器订单错误！" : activity.chargeInfo.orderResponse.msg;
            activity.isPayFail = true;
            activity.finish();
            return;
        }

        // 检查订单状态
        if (activity.chargeInfo.orderResponse.state != 0) {
            // 订单状态异常，结束订单
            String notifyDesc = "";
            // Only -4 also sets payFailCode; any other non-zero state not listed here still fails
            // the order but leaves payFailDesc as it was.
            if (activity.chargeInfo.orderResponse.state == -4) {
                notifyDesc = "请先完成实名认证后再充值";
                activity.payFailCode = -4;
                activity.payFailDesc = notifyDesc;
            } else if (activity.chargeInfo.orderResponse.state == -3) {
                notifyDesc = "响应国家 \"青少年防沉迷\" 政策号召，对未成年人充值行为进行限制，您当前订单额度已超过限制！";
                activity.payFailDesc = notifyDesc;
            } else if (activity.chargeInfo.orderResponse.state == -2) {
                notifyDesc = "创建订单失败";
                activity.payFailDesc = notifyDesc;
            }
            activity.isPayFail = true;
            activity.finish();
            return;
        }
        // Code 200 with state 0 is the only path that continues, handing the order URL and order
        // id to the activity's web view.
        activity.loadWebView(activity.chargeInfo.orderResponse.url, activity.chargeInfo.orderResponse.orderId);
    }

    @Override
    protected String doInBackground(Integer... params) {
        return requestOrder(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleOrderResult(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogUtils.showProgressDialog(activity, "正在获取订单", false);
        super.onPreExecute();
    }
}
