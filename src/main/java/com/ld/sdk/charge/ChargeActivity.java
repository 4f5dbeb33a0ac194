/*
 * Drives one payment. onCreate reads the OrderInfo from the starting intent and starts
 * OrderLoadTask; loadWebView shows a page that can call the bridge, and the bridge hands the
 * page's order string to PayCallback2. Every outcome calls finish(), which reports one result to
 * the static payCallback and clears it, so a close with no outcome reports a cancel.
 */
package com.ld.sdk.charge;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.charge.order.OrderInfo;
import com.ld.sdk.charge.pay.PayCallback2;

/**
 * The pay screen: creates the order (OrderLoadTask), shows its pay page, pays with Alipay when the
 * page asks, and tells the game's PayCallback the outcome when it closes.
 */
public class ChargeActivity extends Activity {
    /** The game's callback for the screen being started; set by LdSdkManger.showChargeView. */
    public static PayCallback payCallback;

    OrderInfo chargeInfo;
    String payFailDesc;
    boolean isPayFail;
    int payFailCode;
    WebView webView;
    /** Set when Alipay reports the order paid. */
    private String paySuccessDesc;

    /**
     * Each outcome only records what finish() needs and closes the screen; the game is told in
     * finish().
     */
    private final PayCallback2.Listener payListener = new PayCallback2.Listener() {
        @Override
        public void onSuccess(String desc) {
            paySuccessDesc = desc;
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onFailure(String desc) {
            isPayFail = true;
            payFailDesc = desc;
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chargeInfo = OrderInfo.fromIntent(getIntent());
        new OrderLoadTask(this).execute();
    }

    /** The url already names the order (orderId). */
    void loadWebView(String url, String orderId) {
        webView = new WebView(this);
        // The page needs script to reach the bridge; a plain WebViewClient keeps its navigation
        // inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new PayBridge(), "ldsdk");
        setContentView(webView);
        webView.loadUrl(url);
    }

    /** What the pay page calls: ldsdk.aliPay(orderString). */
    class PayBridge {
        @JavascriptInterface
        public void aliPay(String orderString) {
            // A fresh PayCallback2 for each call; it pays on its own thread, so this bridge method
            // returns at once.
            new PayCallback2(ChargeActivity.this, payListener).pay(orderString);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Taken and cleared first, so a second finish() reports nothing and the callback can't be
        // reused by a later screen.
        PayCallback callback = payCallback;
        payCallback = null;
        if (callback == null) {
            return;
        }
        // Success wins over failure; anything else, such as a back press, counts as a cancel.
        if (paySuccessDesc != null) {
            // the game's own order id, as it knows the order by it
            callback.paySuccess(chargeInfo.gameOrderId, chargeInfo.amount, paySuccessDesc);
        } else if (isPayFail) {
            callback.payFail(payFailDesc);
        } else {
            callback.payCancel();
        }
    }
}
