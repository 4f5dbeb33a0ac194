/*
 * Drives TsdkPlugin the way the host platform would. The Game activity gives itself and a listener
 * to XXSDK, and every result the plugin sends the game lands in got, in order, as "code msg" or as
 * login JSON. setUp resets TestEnv, the agreement flag and got, then brings Game to resumed and
 * makes a new plugin. consent, enter, login and pay follow the dialogs the plugin opens, and the
 * tests then check got, the dialogs shown and the role data on TestEnv.server.
 */
package com.talletra.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.ld.sdk.TestEnv;
import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.charge.ChargeActivity;
import com.ld.sdk.charge.order.OrderInfo;
import com.ld.sdk.common.util.ResUtil;
import com.xinxin.game.sdk.XXPayParams;
import com.xinxin.game.sdk.XXSDK;
import com.xinxin.game.sdk.XXSDKParams;
import com.xinxin.game.sdk.XXUserExtraData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** The plug-in as the host platform drives it through TsdkPlugin. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {
    /**
     * This is static because Game is a static class that Robolectric instantiates, and its
     * listener cannot reach a test instance. setUp clears it for each test.
     */
    static final List<String> got = new ArrayList<>();
    ActivityController<Game> game;
    TsdkPlugin plugin;
    Dialog dialog;
    String amount;

    /** The game's activity: it gives XXSDK itself, a listener and its lifecycle. */
    public static class Game extends Activity {
        /**
         * XXSDK needs the activity and listener before any plugin call, so they are set in
         * onCreate, which setup() in setUp runs.
         */
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            XXSDK.getInstance().init(this, new XXSDK.Listener() {
                public void onResult(int code, String msg) { got.add(code + " " + msg); }
                public void onLoginResult(String json) { got.add(json); }
            });
        }
        protected void onResume() { super.onResume(); XXSDK.getInstance().onResume(); }
        protected void onPause() { super.onPause(); XXSDK.getInstance().onPause(); }
        protected void onDestroy() { super.onDestroy(); XXSDK.getInstance().onDestroy(); }
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp(null);
        UserAccountMgr.getInstance().setLoginAgreementChecked(false);
        got.clear();
        game = Robolectric.buildActivity(Game.class).setup();
        plugin = new TsdkPlugin();
    }

    View view(String id) {
        return dialog.findViewById(ResUtil.getResId(game.get(), "id", id));
    }

    void click(String id) {
        view(id).performClick();
        // Idling runs what the click posted to the main looper, such as the next dialog, before
        // the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Init's steps: init with the params for game opens the consent dialog; the player accepts, after a login if asked, which starts no second init. */
    void consent(String game, boolean login) {
        plugin.init(new XXSDKParams(Map.of("LD_GAME_ID", game, "CHANNEL_ID", "1", "SUN_CHANNEL_ID", "2", "AppSecret", TestEnv.SECRET)));
        dialog = ShadowDialog.getLatestDialog();
        // Nothing reaches the game while the consent dialog is open. init reports only after
        // confirm_btn is clicked.
        assertTrue(got.isEmpty());
        if (login) {
            plugin.login();
            // A login asked for during consent opens no dialog of its own, so the consent dialog
            // stays the latest.
            assertEquals(dialog, ShadowDialog.getLatestDialog());
        }
        click("confirm_btn");
    }

    void init() throws Exception {
        consent(TestEnv.GAME, false);
        TestEnv.await(() -> got.size() == 1);
    }

    /** In the login window: name, password, login, then the agreement prompt if it asks. */
    void enter(String name, String password) {
        ((EditText) view("login_account_username")).setText(name);
        ((EditText) view("login_account_password")).setText(password);
        click("login_account_login");
        // The latest alert dialog may be an earlier prompt that is already closed, so it is
        // clicked only while it is showing. Once the agreement is accepted, no new prompt comes.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        if (prompt != null && prompt.isShowing()) {
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    void login(String name) throws Exception {
        TestEnv.server.addAccount(name, "abc12345", "");
        init();
        plugin.login();
        dialog = ShadowDialog.getLatestDialog();
        enter(name, "abc12345");
        TestEnv.await(() -> got.size() == 2);
    }

    @Test
    public void initReportsSuccess() throws Exception {
        init();
        assertEquals(List.of("1 init success"), got);
    }

    /** A failed LD init reaches the game, and so does the end of a login asked for meanwhile. */
    @Test
    public void initFailureReachesGame() throws Exception {
        // A game id other than TestEnv.GAME makes LD init fail with code 2, and the login asked
        // for during consent then ends with code 5.
        consent("999", true);
        TestEnv.await(() -> got.size() == 2);
        assertEquals(List.of("2 init fail", "5 login fail"), got);
    }

    /** A login asked for while LD init is under way starts no second init and runs once init ends. */
    @Test
    public void loginDuringInit() throws Exception {
        consent(TestEnv.GAME, true);
        // Waits for the login window to replace the consent dialog. It then sleeps and idles, so
        // that a second init result, if one came, would show up in got.
        TestEnv.await(() -> ShadowDialog.getLatestDialog() != dialog);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1 init success"), got);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && view("login_account_username") != null);
    }

    @Test
    public void loginHandsJsonThenChecksRealName() throws Exception {
        TestEnv.server.addAccount("hostplayer", "abc12345", "");
        init();
        plugin.login();
        dialog = ShadowDialog.getLatestDialog();
        enter("hostplayer", "wrong123");
        TestEnv.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        enter("hostplayer", "abc12345");
        TestEnv.await(() -> got.size() == 2);
        Session s = AccountMgr.getInstance().getCurSession();
        // userID and openid both carry the sessionId. accessToken, access_token and token all
        // carry the sign. agent_id and site_id are empty.
        assertEquals(String.format("{\"userID\":\"%1$s\",\"accessToken\":\"%2$s\",\"openid\":\"%1$s\",\"access_token\":\"%2$s\",\"token\":\"%2$s\",\"agent_id\":\"\",\"site_id\":\"\"}",
                s.sessionId, s.sign), got.get(1));
        assertFalse(dialog.isShowing());
        dialog = ShadowDialog.getLatestDialog();
        // After login the window closes, and a real-name verification dialog opens for this
        // unverified account.
        assertTrue(dialog.isShowing() && view("ld_login_account_verify_name") != null);
    }

    @Test
    public void logoutReportsToGame() throws Exception {
        init();
        plugin.logout();
        // Asserted without await, so logout reports code 8 synchronously, as the entry after
        // init's.
        assertEquals("8 logout success", got.get(1));
    }

    /** The game buys for price; the pay page, if it opens, pays through Alipay. */
    String pay(double price) throws Exception {
        // n counts the results so far, so got.get(n) is this purchase's answer even after earlier
        // purchases.
        int n = got.size();
        XXPayParams params = new XXPayParams();
        params.setOrderID("o1");
        params.setPrice(price);
        plugin.pay(params);
        Intent order = shadowOf(game.get()).getNextStartedActivity();
        // OrderInfo.amount holds the price times 100, so 19.99 becomes "1999". In double, 19.99 ×
        // 100 is 1998.999…, so truncating would give 1998.
        amount = OrderInfo.fromIntent(order).amount;
        Activity charge = Robolectric.buildActivity(ChargeActivity.class, order).setup().get();
        ViewGroup content = charge.findViewById(android.R.id.content);
        // Ends when a result comes or the pay page's WebView is added to the content view. A price
        // refused before the page leaves the content empty.
        TestEnv.await(() -> got.size() > n || content.getChildCount() > 0);
        if (got.size() == n) {
            Object bridge = shadowOf((WebView) content.getChildAt(0)).getJavascriptInterface("ldsdk");
            // getMethod finds only public methods, so aliPay must stay public and take one String.
            // It is called as the page's script would call it.
            Method aliPay = bridge.getClass().getMethod("aliPay", String.class);
            aliPay.setAccessible(true);
            aliPay.invoke(bridge, "out_trade_no=1");
            TestEnv.await(() -> got.size() > n);
        }
        return got.get(n);
    }

    @Test
    public void payOutcomes() throws Exception {
        login("hostpayer");
        // With PayTask's default of 6001 the pay page ends in cancel, code 33. A price of 0 fails
        // with code 11, and status 9000 gives success, code 10.
        assertEquals("33 pay cancel", pay(19.99));
        assertEquals("1999", amount);
        assertEquals("11 pay fail", pay(0));
        PayTask.setResultStatus("9000");
        try {
            assertEquals("10 pay success", pay(6));
        } finally {
            PayTask.setResultStatus("6001");
        }
    }

    Object level(String uid) {
        Map<String, Object> role = TestEnv.server.role(uid, TestEnv.GAME);
        return role == null ? null : role.get("level");
    }

    @Test
    public void roleDataReachesServer() throws Exception {
        login("hostroler");
        String uid = AccountMgr.getInstance().getCurSession().sessionId;
        XXUserExtraData data = new XXUserExtraData();
        data.setUserId(uid);
        data.setServerID("s1");
        data.setServerName("S1");
        data.setRoleID("r1");
        data.setRoleName("Hero");
        data.setProfession("mage");
        data.setBalance("60");
        data.setGuildName("Owls");
        data.setVip("1");
        data.setPower(12.9);
        // Types 1 and 4 change no level. After type 1 no level is stored, and type 4 leaves the L3
        // that type 3 wrote.
        String[] want = {null, "L2", "L3", "L3"};
        for (int type = 1; type <= 4; type++) {
            data.setDataType(type);
            data.setRoleLevel("L" + type);
            plugin.submitExtraData(data);
            // The sleep gives a write time to land. For types 1 and 4 the await would otherwise
            // pass at once and miss a wrong level written late.
            Thread.sleep(300);
            String level = want[type - 1];
            TestEnv.await(() -> Objects.equals(level, level(uid)));
        }
        // The stored role maps profession to roleType, balance to money, guildName to partyName
        // and vip to vipLevel. Power 12.9 arrives as 12.0, with its fraction dropped.
        assertEquals("{uid=" + uid + ", serverId=s1, serverName=S1, roleId=r1, roleName=Hero, roleType=mage, level=L3, money=60, partyName=Owls, vipLevel=1, powerNum=12.0}",
                TestEnv.server.role(uid, TestEnv.GAME).toString());
    }

    @Test
    public void exitDialogClosed() throws Exception {
        init();
        plugin.exit();
        dialog = ShadowDialog.getLatestDialog();
        click("kkk_dialog_close");
        assertFalse(dialog.isShowing() || game.get().isFinishing());
    }

    @Test
    public void floatViewFollowsLifecycle() throws Exception {
        init();
        // A pause and resume after init leaves the float view showing as the content's first
        // child.
        game.pause().resume();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        View floatView = content.getChildAt(0);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        game.pause();
        // Pause hides the float view with GONE, and destroy removes it from its parent.
        assertEquals(View.GONE, floatView.getVisibility());
        game.stop().destroy();
        assertNull(floatView.getParent());
    }
}
