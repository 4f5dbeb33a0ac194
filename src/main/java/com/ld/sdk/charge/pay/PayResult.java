/*
 * Wraps the map returned by a payment call, keeping only the resultStatus, result and memo
 * entries; other keys are ignored and a null map leaves all three null.
 */
package com.ld.sdk.charge.pay;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
    private String resultStatus;  //同步返回的结果状态
    private String result;  //同步返回的结果详细信息
    private String memo;
    final PayCallback2 callback;

    public PayResult(PayCallback2 callback, Map<String, String> rawResult) {
        this.callback = callback;
        if (rawResult == null) {
            return;
        }

        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        // For status 9000, memo m and result r this gives resultStatus={9000};memo={m};result={r};
        // missing entries print as null.
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
