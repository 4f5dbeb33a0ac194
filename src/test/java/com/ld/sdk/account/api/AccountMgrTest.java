/*
 * Robolectric tests that drive AccountMgr against the local server from TestEnv. They cover init
 * with ids from the manifest and the APK's zip comment; username, phone, QQ, auto and JSON logins;
 * the captcha after repeated wrong passwords; server login codes; registration; logout broadcasts;
 * and account cancellation. Callbacks write into small arrays so lambdas can set them, and every
 * asynchronous call is followed by await before its result is read.
 */
package com.ld.sdk.account.api;

import static com.ld.sdk.TestEnv.app;
import static com.ld.sdk.TestEnv.await;
import static com.ld.sdk.TestEnv.initInfo;
import static com.ld.sdk.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ld.sdk.TestEnv;
import com.ld.sdk.account.entry.VerifyCodeType;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.InitInfo;
import com.ld.sdk.account.entry.info.LoginInfo;
import com.ld.sdk.account.entry.info.QQWXLoginInfo;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.listener.LoginListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountMgrTest {
    /**
     * An array so lambdas and helpers share one slot; refreshed in setUp after TestEnv clears the
     * singleton.
     */
    private final AccountMgr[] mgr = new AccountMgr[1];
    /**
     * Slot 0 holds the last code, slot 1 its description and slot 2 the Session of a login.
     */
    private final Object[] answer = new Object[3];

    @Before
    public void setUp() throws Exception {
        // null points the SDK at the shared server.
        TestEnv.setUp(null);
        mgr[0] = AccountMgr.getInstance();
    }

    private int init(InitInfo info) throws Exception {
        int[] code = {0};
        // The description goes to answer[1] for tests that check the error text.
        mgr[0].init(app(), info, (c, d) -> {
            code[0] = c;
            answer[1] = d;
        });
        // 0 stands for no answer yet, so this waits for the first real code.
        await(() -> code[0] != 0);
        return code[0];
    }

    private LoginListener loginAnswer() {
        // Cleared first so await waits for this login, not the code of the one before.
        answer[0] = null;
        return (c, d, s) -> {
            answer[1] = d;
            answer[2] = s;
            // The code is written last, so once await sees it the description and session are
            // already set.
            answer[0] = c;
        };
    }

    private int login(String mode, String name, String password, String auth) throws Exception {
        LoginInfo info = new LoginInfo();
        info.loginmode = mode;
        info.username = name;
        info.password = password;
        // The name fills both username and phone so one helper serves both modes; auth carries the
        // SMS code or the saved login token.
        info.phone = name;
        info.auth = auth;
        mgr[0].login(info, loginAnswer());
        await(() -> answer[0] != null);
        return (Integer) answer[0];
    }

    @Test
    public void initIdsErrorsAndSid() throws Exception {
        // An empty secret gives 1004. With isAutoInit false and no ids yet in the manifest,
        // because setUp gave it a fresh Bundle, init answers 2000.
        assertEquals(1004, init(initInfo("")));
        InitInfo fromManifest = initInfo(TestEnv.SECRET);
        fromManifest.isAutoInit = false;
        assertEquals(2000, init(fromManifest));
        Bundle meta = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
        // Ids stored as integers; getGameId later gives 100 back as a string.
        meta.putInt("LD_GAME_ID", 100);
        meta.putInt("CHANNEL_ID", 3);
        meta.putInt("SUN_CHANNEL_ID", 4);
        // the channel that packaging writes into the APK's zip comment
        File apk = new File(app().getFilesDir(), "app.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.setComment("ldchannel:7-8");
        }
        // Points the package's source path at the zip so the SDK reads its comment.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.sourceDir = apk.getPath();
        int[] queued = {0};
        // Started without waiting; by the time the next, awaited init answers, this one has
        // answered 1000 as well.
        mgr[0].init(app(), fromManifest, (c, d) -> queued[0] = c);
        assertEquals(1000, init(fromManifest));
        assertEquals(1000, queued[0]);
        assertEquals("100", mgr[0].getGameId());
        // 7 and 8 come from the zip comment, not from the manifest's 3 and 4.
        assertEquals("7", mgr[0].getChannelId());
        assertEquals("8", mgr[0].getSunChannelId());
        assertNotNull(mgr[0].getServerSid());
        // The second comma-separated field of the device id is the server sid.
        assertEquals(mgr[0].getServerSid(), mgr[0].getNewDeviceId().split(",")[1]);
        // The same pair, signed as a form body and as JSON, must give equal signatures.
        assertEquals(mgr[0].getSignBody("amount=6"), mgr[0].getSignHeader("{\"amount\":6}"));
    }

    @Test
    public void initFailsOnWrongSecretOrNoServer() throws Exception {
        // A wrong secret gives 1001 with the server's signature error text.
        assertEquals(1001, init(initInfo("wrong")));
        assertEquals("签名错误", answer[1]);
        // Nothing listens on port 1 of the loopback address, so init fails with the same 1001; mgr
        // is fetched again because setUp cleared the singleton.
        TestEnv.setUp("http://127.0.0.1:1/");
        mgr[0] = AccountMgr.getInstance();
        assertEquals(1001, init(initInfo(TestEnv.SECRET)));
    }

    @Test
    public void accountLoginWithCaptcha() throws Exception {
        Session session = TestEnv.login("acctmgr1", "password1");
        assertEquals("acctmgr1", session.userName);
        List<com.ld.sdk.account.entry.info.PublicUserInfo> saved = AccountFileSystem.getInstance().getUserAccountList(app());
        assertEquals("acctmgr1", saved.get(0).username);
        // Three wrong passwords in a row, so the next login, in captchaLogin, is met by the
        // captcha dialog.
        for (int i = 0; i < 3; i++) {
            assertEquals(1001, login("username", "acctmgr1", "password2", null));
        }
        assertEquals("账号或密码错误", answer[1]);
        // a wrong answer ends the login and leaves the player's session in place
        assertEquals(1001, captchaLogin(1));
        assertEquals("网络异常", answer[1]);
        assertTrue(mgr[0].isLogin());
        assertEquals(session.sessionId, mgr[0].getUserId());
        assertEquals(1000, captchaLogin(0));
        // A right answer logs in and closes the captcha dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A login that the captcha stops: work out the question, type the answer (off by wrong), submit. */
    private int captchaLogin(int wrong) throws Exception {
        LoginInfo info = new LoginInfo();
        info.loginmode = "username";
        info.username = "acctmgr1";
        info.password = "password1";
        mgr[0].login(info, loginAnswer());
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        List<View> views = views(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The question reads like 3 + 4 = ?; split on spaces, parts 0 and 2 are the operands, so
        // the typed answer is 7 plus wrong.
        String[] question = ((TextView) views.stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith("= ?")).findFirst().get()).getText().toString().split(" ");
        ((EditText) views.stream().filter(v -> v instanceof EditText).findFirst().get())
                .setText(String.valueOf(Integer.parseInt(question[0]) + Integer.parseInt(question[2]) + wrong));
        // Submits with the button labelled 确定 (OK).
        views.stream().filter(v -> v instanceof Button && "确定".equals(((Button) v).getText().toString())).findFirst().get().performClick();
        await(() -> answer[0] != null);
        return (Integer) answer[0];
    }

    @Test
    public void loginCodesMapAsTheCodeSays() throws Exception {
        TestEnv.login("acctmgr2", "password1");
        // The server now answers this user's logins with code 12, which the SDK reports as 3004;
        // 1002 becomes 1006. Codes 27 and 31 still log in, setting isForceVerifyCardId and
        // isShowNotice on the Session.
        server.setLoginCode("acctmgr2", 12);
        assertEquals(3004, login("username", "acctmgr2", "password1", null));
        server.setLoginCode("acctmgr2", 1002);
        assertEquals(1006, login("username", "acctmgr2", "password1", null));
        server.setLoginCode("acctmgr2", 27);
        assertEquals(1000, login("username", "acctmgr2", "password1", null));
        assertTrue(((Session) answer[2]).isForceVerifyCardId);
        server.setLoginCode("acctmgr2", 31);
        assertEquals(1000, login("username", "acctmgr2", "password1", null));
        assertTrue(((Session) answer[2]).isShowNotice);
    }

    private String smsCode(String phone, VerifyCodeType type) throws Exception {
        String[] requestId = {null};
        // The code and data are joined, so 1000 followed by the request id arrives as one string.
        mgr[0].waitCode(phone, type, (c, d, data) -> requestId[0] = c + data);
        await(() -> requestId[0] != null);
        assertTrue(requestId[0].startsWith("1000"));
        // Drops the four-character code: 1000abc gives abc.
        return requestId[0].substring(4);
    }

    @Test
    public void phoneQqWechatAutoAndJsonLogins() throws Exception {
        Session account = TestEnv.login("acctmgr3", "password1");
        smsCode("13900000003", VerifyCodeType.TYPE_USER_GET_PHONE_LOGIN_VERIFY_SMS);
        // 000000 is not the sent code, so the login fails with 1001; the server's real code then
        // logs in.
        assertEquals(1001, login("phone", "13900000003", null, "000000"));
        assertEquals(1000, login("phone", "13900000003", null, server.smsCode("13900000003")));
        assertEquals(2, ((Session) answer[2]).loginWay);
        QQWXLoginInfo qq = new QQWXLoginInfo();
        qq.loginType = "qq";
        qq.openId = "qq-open-1";
        qq.nickName = "玩家";
        mgr[0].qqWxLogin(qq, loginAnswer());
        await(() -> answer[0] != null);
        assertEquals(1000, answer[0]);
        assertEquals("玩家", ((Session) answer[2]).nickName);
        // Auto login uses the token saved from the account's earlier login; an unknown token
        // fails.
        assertEquals(1000, login("auto", "acctmgr3", null, account.loginInfo));
        assertEquals(1001, login("auto", "acctmgr3", null, "stale"));
        // setLoginResult answers before it returns, so the code is read without await.
        mgr[0].setLoginResult("{\"code\":200,\"message\":\"ok\",\"data\":{\"uid\":\"9\",\"username\":\"json\",\"token\":\"t\"}}", loginAnswer());
        assertEquals(1000, answer[0]);
        assertEquals("json", ((Session) answer[2]).userName);
        // An empty reply gives 1001.
        mgr[0].setLoginResult("", loginAnswer());
        assertEquals(1001, answer[0]);
    }

    @Test
    public void registerLogoutAndCancelAccount() throws Exception {
        Session session = TestEnv.login("acctmgr4", "password1");
        AccountInfo taken = new AccountInfo();
        taken.userName = "acctmgr4";
        taken.password = taken.confirmNewPwd = "password1";
        int[] code = {0};
        mgr[0].registerAccount(taken, (c, d) -> code[0] = c);
        await(() -> code[0] != 0);
        assertEquals(1001, code[0]);
        Intent[] exit = {null};
        // Catches the logout broadcast on action ld_exit_login; it is not exported, so only this
        // app's broadcasts reach it.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                exit[0] = intent;
            }
        }, new IntentFilter("ld_exit_login"), Context.RECEIVER_NOT_EXPORTED);
        mgr[0].logoutPage(2);
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, exit[0].getIntExtra("code", 0));
        assertFalse(mgr[0].isLogin());
        // Logout code 2 keeps the saved auto-login token; code 90 below clears it to an empty
        // string.
        assertEquals(session.loginInfo, AccountFileSystem.getInstance().autoLoadUser(app()).loginInfo);
        TestEnv.login("acctmgr4", "password1");
        mgr[0].logoutPage(90);
        assertEquals("", AccountFileSystem.getInstance().autoLoadUser(app()).loginInfo);
        TestEnv.login("acctmgr4", "password1");
        // Code 4 broadcasts the cancel description 注销账号.
        mgr[0].logoutPage(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("注销账号", exit[0].getStringExtra("desc"));
        // an account with a phone must pass the cancel SMS check before it goes
        TestEnv.login("acctmgr4", "password1");
        AccountInfo phone = new AccountInfo();
        phone.phone = "13900000004";
        smsCode("13900000004", VerifyCodeType.TYPE_BANG_PHONE_CODE);
        phone.verifyCode = server.smsCode("13900000004");
        // code is reset before each call so await waits for this call's answer.
        code[0] = 0;
        mgr[0].bindPhone(phone, (c, d) -> code[0] = c);
        await(() -> code[0] != 0);
        code[0] = 0;
        // Without cancelAccountVerify first, tovoidUser answers 1001.
        mgr[0].tovoidUser((c, d) -> code[0] = c);
        await(() -> code[0] != 0);
        assertEquals(1001, code[0]);
        String requestId = smsCode("13900000004", VerifyCodeType.TYPE_LOGOFF_ACCOUNT);
        code[0] = 0;
        // The request id of the cancel SMS and the server's code pass the check; tovoidUser then
        // succeeds, and the account can no longer log in.
        mgr[0].cancelAccountVerify(requestId, server.smsCode("13900000004"), (c, d) -> code[0] = c);
        await(() -> code[0] != 0);
        assertEquals(1000, code[0]);
        code[0] = 0;
        mgr[0].tovoidUser((c, d) -> code[0] = c);
        await(() -> code[0] != 0);
        assertEquals(1000, code[0]);
        assertEquals(1001, login("username", "acctmgr4", "password1", null));
    }

    /**
     * Depth-first list of root and all its descendants, parents before children, so the dialog's
     * views can be searched by type and text.
     */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }
}
