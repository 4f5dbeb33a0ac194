/*
 * Tests ChargeActivity as the game reaches it through LdSdkManger.showChargeView. pay catches the
 * intent the SDK starts, may add a payHost extra, and builds the activity from that intent. It
 * then waits until the PayCallback writes result or the activity has a webView. The other tests
 * walk the refusals up to the pay page, drive the page's ldsdk bridge against each PayTask status,
 * and round-trip OrderInfo through an Intent.
 */
package com.ld.sdk.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.alipay.sdk.app.PayTask;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.TestEnv;
import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.charge.order.BasicChargeList;
import com.ld.sdk.charge.order.FullChargeList;
import com.ld.sdk.charge.order.OrderInfo;
import com.ld.sdk.charge.util.ScreenFitUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    /**
     * Holds "paid " plus the order id, the failure text or "cancel". It is null while the order is
     * pending.
     */
    String result;

    /** The game pays amount; the screen runs until the order is answered. */
    ChargeActivity pay(String amount, String payHost) throws Exception {
        LdPayInfo info = new LdPayInfo();
        info.orderId = "g1";
        info.amount = amount;
        result = null;
        Activity game = Robolectric.setupActivity(Activity.class);
        LdSdkManger.getInstance().showChargeView(game, info, new PayCallback() {
            public void paySuccess(String orderId, String amount, String msg) {
                result = "paid " + orderId;
            }

            public void payFail(String desc) {
                result = desc;
            }

            public void payCancel() {
                result = "cancel";
            }
        });
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (payHost != null) {
            intent.putExtra("payHost", payHost);
        }
        // Robolectric records the started intent without launching it, so the activity is built by
        // hand from that intent.
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        TestEnv.await(() -> result != null || charge.webView != null);
        return charge;
    }

    @Test
    public void orderAndPayPage() throws Exception {
        TestEnv.setUp(null);
        // The finally restores the zeros, so a failed assertion does not leave the server's init
        // data changed.
        TestEnv.server.setInitData(TestEnv.GAME, 1, 0, 0, 0, 0);
        try {
            TestEnv.login("chargeuser", "pass1234");
            pay("100", null);
            assertEquals("请先完成实名认证后再充值", result);
            AccountInfo card = new AccountInfo();
            card.card = "110101201501010011";
            card.realName = "张三";
            int[] code = {0};
            AccountMgr.getInstance().verifyIdCard(card, (c, d) -> code[0] = c);
            TestEnv.await(() -> code[0] != 0);
            // After verification, 5001 is refused with the anti-addiction message while 5000
            // further down reaches the pay page, so the limit lies between the two.
            pay("5001", null);
            assertTrue(result, result.contains("青少年防沉迷"));
            pay("0", null);
            assertEquals("创建订单失败", result);
            // Nothing listens on port 1 of localhost, so this payHost turns the order request into
            // the network-failure message.
            pay("30", "http://127.0.0.1:1/");
            assertEquals("网络连接失败，请检查网络设置", result);
            String url = shadowOf(pay("5000", null).webView).getLastLoadedUrl();
            assertTrue(url, url.startsWith(TestEnv.server.url() + "pay/LD"));
            // The \A delimiter makes the whole page one token. That page must call ldsdk.aliPay(,
            // the bridge method that alipayResult invokes directly.
            assertTrue(new Scanner(new URL(url).openStream()).useDelimiter("\\A").next().contains("ldsdk.aliPay("));
        } finally {
            TestEnv.server.setInitData(TestEnv.GAME, 0, 0, 0, 0, 0);
        }
    }

    @Test
    public void alipayResult() throws Exception {
        TestEnv.setUp(null);
        TestEnv.login("alipayer", "pass1234");
        String[][] cases = {{"6001", "cancel"}, {"9000", "paid g1"}, {"8000", "paid g1"},
                {"4000", "订单支付失败"}, {"5000", "重复下单"}, {"6002", "网络连接出错"}, {null, "订单支付失败"}};
        for (String[] c : cases) {
            // 6001 is PayTask's starting status, so the first case runs on the default. 8000
            // counts as paid, like 9000, and a null status fails like 4000.
            if (!"6001".equals(c[0])) {
                PayTask.setResultStatus(c[0]);
            }
            ChargeActivity charge = pay("30", null);
            ((ChargeActivity.PayBridge) shadowOf(charge.webView).getJavascriptInterface("ldsdk")).aliPay("out_trade_no=1");
            TestEnv.await(() -> result != null);
            assertEquals(c[1], result);
        }
        // The status is static in PayTask, so it is put back to 6001 for later tests.
        PayTask.setResultStatus("6001");
    }

    @Test
    public void orderInfoThroughIntent() throws Exception {
        OrderInfo info = new OrderInfo();
        // Every public String field is set to its own name and every boolean to true. A field lost
        // in toIntent or fromIntent then fails with its name as the message.
        for (Field f : OrderInfo.class.getFields()) {
            if (f.getType() == String.class) {
                f.set(info, f.getName());
            } else if (f.getType() == boolean.class) {
                f.set(info, true);
            }
        }
        info.chargeList = new ArrayList<>(Arrays.asList(5, 7));
        OrderInfo copy = OrderInfo.fromIntent(OrderInfo.toIntent(info, new Intent()));
        for (Field f : OrderInfo.class.getFields()) {
            assertEquals(f.getName(), f.get(info), f.get(copy));
        }
        info.chargeList = new ArrayList<>();
        // While no marker file exists, an empty chargeList comes back equal to a new
        // BasicChargeList.
        assertEquals(new BasicChargeList(), OrderInfo.fromIntent(OrderInfo.toIntent(info, new Intent())).chargeList);
        File marker = new File(Environment.getExternalStorageDirectory(), ScreenFitUtils.MARKER_FILE);
        assertTrue(marker.getParentFile().mkdirs() && marker.createNewFile());
        info.chargeList = new ArrayList<>();
        // Once ScreenFitUtils.MARKER_FILE exists on external storage, the same empty list comes
        // back equal to a new FullChargeList.
        assertEquals(new FullChargeList(), OrderInfo.fromIntent(OrderInfo.toIntent(info, new Intent())).chargeList);
    }
}
