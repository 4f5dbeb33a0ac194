/*
 * Drives AccountMgr's network calls end to end against the TestEnv server by turning each
 * listener-based call into a blocking value through get and the wrappers built on it. Each test
 * works with its own user name. It checks the listener's code and description, and also the fields
 * of the Session object that the manager updates in place. ok treats 1000 as success, and code
 * keeps the last description in desc, so a test must read desc before its next call. Tests that
 * change the server's init data put it back in a finally block.
 */
package com.ld.sdk.account.api;

import static com.ld.sdk.TestEnv.*;
import static com.ld.sdk.account.entry.VerifyCodeType.*;
import static org.junit.Assert.*;

import com.changzhi.net.NetGatewayInfo;
import com.ld.sdk.TestEnv;
import com.ld.sdk.account.api.result.*;
import com.ld.sdk.account.api.result.PackageResultInfo.DataBean.ReceivedlistBean;
import com.ld.sdk.account.entry.VerifyCodeType;
import com.ld.sdk.account.entry.info.*;
import com.ld.sdk.account.imagecompress.oss.callback.OSSProgressCallback;
import com.ld.sdk.account.imagecompress.oss.model.PutObjectRequest;
import com.ld.sdk.account.listener.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {
    private static final String PW = "password1";
    /**
     * Sentinel for "no answer yet". It is kept apart from null so that a listener handing on null
     * still ends the wait in get.
     */
    private static final Object NONE = new Object();
    private AccountMgr mgr;
    /**
     * Description from the latest call made through code or ok. Every such call overwrites it.
     */
    private String desc;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp(null);
        mgr = AccountMgr.getInstance();
    }

    /** Runs a call and waits for what it hands to its listener. */
    @SuppressWarnings("unchecked")
    private static <T> T get(Consumer<Consumer<T>> call) throws Exception {
        // The one-slot array lets the lambda store the answer. Because it starts at NONE rather
        // than null, a listener called with null still stops the wait, and get returns null.
        Object[] box = {NONE};
        call.accept(value -> box[0] = value);
        // Blocks in TestEnv.await until the listener has fired at least once. The value returned
        // is whatever the slot holds when the wait ends.
        await(() -> box[0] != NONE);
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // uses the result, not here.
        return (T) box[0];
    }

    private int code(Consumer<RequestListener> call) throws Exception {
        // Packs the RequestListener's code and description into one array. For example, a listener
        // called with (1001, "x") gives answer {1001, "x"}, sets desc to "x" and returns 1001.
        Object[] answer = get(sink -> call.accept((c, d) -> sink.accept(new Object[]{c, d})));
        desc = (String) answer[1];
        return (Integer) answer[0];
    }

    private void ok(Consumer<RequestListener> call) throws Exception {
        int code = code(call);
        // desc is the failure message, so a failed call reports the server's own description.
        assertEquals(desc, 1000, code);
    }

    private String sms(String phone, VerifyCodeType type) throws Exception {
        // The request must succeed before the server has a code to read back. The returned code is
        // what the next call sends.
        ok(l -> mgr.waitCode(phone, type, l));
        return server.smsCode(phone);
    }

    private static String url(Consumer<UploadImageListener> call) throws Exception {
        // Only the URL is kept; the listener's code and middle argument are dropped.
        return get(sink -> call.accept((c, i, url) -> sink.accept(url)));
    }

    private static AccountInfo info(String phone, String code, String card, String name) {
        AccountInfo info = new AccountInfo();
        // phone and newPhone both get the same value; modifyPhone callers overwrite newPhone
        // afterwards.
        info.phone = info.newPhone = phone;
        info.verifyCode = code;
        info.card = card;
        info.realName = name;
        return info;
    }

    @Test
    public void smsCodes() throws Exception {
        String phone = "13700000701";
        // This call comes before any login and is answered with 1001.
        assertEquals(1001, code(l -> mgr.waitCode(phone, TYPE_BIND_QQ, l)));
        server.addAccount("svcs0702", PW, "13700000702");
        login("svcs0701", PW);
        // This number has ten digits, one short, and is answered with 1004.
        assertEquals(1004, code(l -> mgr.waitCode("1370000070", TYPE_BIND_QQ, l)));
        // These are the labels the server records per code type, indexed by ordinal. The list must
        // follow VerifyCodeType's declaration order, and a constant beyond its end would fail with
        // an index error. Two types share the label login.
        List<String> words = Arrays.asList("pwd package bindphone modifyphone login login cancel bindwechat bindqq secondVerify".split(" "));
        for (VerifyCodeType type : VerifyCodeType.values()) {
            // a code to find a password goes to a bound phone only
            String to = type == TYPE_FIND_PASSWORD_CODE ? "13700000702" : phone;
            sms(to, type);
            assertEquals(words.get(type.ordinal()), server.smsType(to));
        }
        // the other form hands on the request id
        String got = get(sink -> mgr.waitCode(phone, TYPE_BIND_QQ, (VerifyCodeCallback) (c, m, data) -> sink.accept(c + data)));
        // c and data are concatenated, so a success reads 1000 followed by a hex request id.
        assertTrue(got, got.matches("1000[0-9a-f]+"));
        assertEquals(1001, code(l -> mgr.smsVerify(phone, "000000", TYPE_BIND_QQ, l)));
        // The server's stored code is the one just sent, so this check passes where 000000 got
        // 1001.
        ok(l -> mgr.smsVerify(phone, server.smsCode(phone), TYPE_BIND_QQ, l));
    }

    @Test
    public void bindModifyAndUnbindPhone() throws Exception {
        String one = "13700000801", two = "13700000802";
        // The manager is initialised with the secret first. Register and bind then run before any
        // login.
        ok(l -> mgr.init(app(), initInfo(SECRET), l));
        AccountInfo account = new AccountInfo();
        account.userName = "svcs0801";
        account.password = account.confirmNewPwd = PW;
        ok(l -> mgr.registerAccount(account, l));
        // right after register, before any login
        AccountInfo bind = info(one, sms(one, TYPE_BANG_PHONE_CODE), null, null);
        ok(l -> mgr.bindPhone(bind, l));
        Session session = login("svcs0801", PW);
        assertEquals(one, session.mobile);
        // The code for a change of number goes to the new number, two, while phone still names the
        // old one.
        AccountInfo change = info(one, sms(two, TYPE_BANG_PHONE_CODE), null, null);
        change.newPhone = two;
        ok(l -> mgr.modifyPhone(change, l));
        // modifyPhone updates the Session that login returned, so this same object now reports the
        // new number.
        assertEquals(two, session.mobile);
        AccountInfo unbind = info(two, sms(two, TYPE_UNBIND_PHONE_CODE), null, null);
        ok(l -> mgr.unBindPhone(unbind, l));
        assertEquals(two, login("svcs0801", PW).mobile);
    }

    @Test
    public void bindAndUnbindQqWechat() throws Exception {
        Session session = login("svcs0901", PW);
        ok(l -> mgr.bindQQ("svc-qq-0901", "t", "{}", l));
        // The bind description is compared as text: it reads 2 after bindQQ and 3 after bindWX.
        assertEquals("2", desc);
        ok(l -> mgr.bindWX("svc-wx-0901", "t", l));
        assertEquals("3", desc);
        CheckThirdAccountBean third = get(sink -> mgr.checkThirdAccount("qq", "svc-qq-0901", "t", sink::accept));
        // checkThirdAccount reports the uid the third-party id is bound to, which here is the
        // session's id.
        assertEquals(session.sessionId, third.data.uid);
        ok(l -> mgr.unBindQQWX("qq", l));
        // With only qq unbound, the session flag stays 1.
        assertEquals(1, session.isbindwxqq);
        // A second unbind of qq answers 1001.
        assertEquals(1001, code(l -> mgr.unBindQQWX("qq", l)));
        // wenUnBindQQWX takes no listener, and the flag is read straight afterwards. The test
        // therefore expects the session to be changed before the call returns.
        mgr.wenUnBindQQWX("wx");
        assertEquals(0, session.isbindwxqq);
    }

    @Test
    public void verifyIdCard() throws Exception {
        // Without a login, the call answers 2002.
        assertEquals(2002, code(l -> mgr.verifyIdCard(info(null, null, "110101199003071233", "张三"), l)));
        Session session = login("svcs1001", PW);
        // This card differs from the next one only in its last digit and is rejected with 1004.
        assertEquals(1004, code(l -> mgr.verifyIdCard(info(null, null, "110101199003071234", "张三"), l)));
        // Success here is 1, not 1000, which is why ok cannot be used for this call.
        assertEquals(1, code(l -> mgr.verifyIdCard(info(null, null, "110101199003071233", "张三"), l)));
        assertTrue(session.isAdult);
        assertEquals(1, session.authstatus);
        // Digits 7 to 14 give 20150307. Verifying this card on the same session turns isAdult back
        // to false, so the latest verification wins.
        assertEquals(1, code(l -> mgr.verifyIdCard(info(null, null, "11010120150307123X", "李四"), l)));
        assertFalse(session.isAdult);
    }

    @Test
    public void changeAndFindPassword() throws Exception {
        login("svcs1101", PW);
        AccountInfo change = new AccountInfo();
        change.oldPassword = "password9";
        change.password = change.confirmNewPwd = "password2";
        // A wrong old password answers 1001, and the password stays PW, as the next call shows.
        assertEquals(1001, code(l -> mgr.modifyPwdByOldPwd(change, l)));
        change.oldPassword = PW;
        ok(l -> mgr.modifyPwdByOldPwd(change, l));
        // A failed login still returns a Session, with a null sessionId, and that is what these
        // checks rely on.
        assertNull(login("svcs1101", PW).sessionId);
        assertNotNull(login("svcs1101", "password2").sessionId);
        server.addAccount("svcs1102", PW, "13700001102");
        // The account gets this phone first so that the code for finding the password has an
        // account to reach.
        AccountInfo find = info("13700001102", sms("13700001102", TYPE_FIND_PASSWORD_CODE), null, null);
        find.password = "password3";
        ok(l -> mgr.findPassword(find, l));
        assertNotNull(login("svcs1102", "password3").sessionId);
    }

    @Test
    public void nicknamePortraitAndUploads() throws Exception {
        login("svcs1201", PW);
        AccountInfo nick = new AccountInfo();
        nick.nickName = "新 名";
        // The space fails local checking, so the listener must never fire; the rejection shows
        // only as a toast.
        mgr.updateNickName(nick, (c, d) -> fail());
        assertEquals("昵称不符合规范", ShadowToast.getTextOfLatestToast());
        nick.nickName = "新名字";
        ok(l -> mgr.updateNickName(nick, l));
        ok(l -> mgr.uploadPortrait("http://img/a.png", l));
        Session session = login("svcs1201", PW);
        assertEquals("新名字", session.nickName);
        assertEquals("http://img/a.png", session.avatarUrl);

        File file = new File(app().getFilesDir(), "a.jpg");
        // The file holds four bytes, so the final progress callback reports current as 4.
        Files.write(file.toPath(), "jpeg".getBytes());
        String path = file.getPath(), uid = session.sessionId;
        long[] done = {0};
        OSSProgressCallback<PutObjectRequest> progress = (request, current, total) -> done[0] = current;
        String url = url(l -> mgr.onAvatarImageUpload(path, progress, l));
        // The object path comes from the session id, not from the file name a.jpg.
        assertTrue(url, url.endsWith("oss/appimg/avatar/" + uid + ".jpg"));
        // Reads the object back through its URL to confirm that the bytes arrived unchanged.
        assertEquals("jpeg", new String(new URL(url).openStream().readAllBytes()));
        assertEquals(4, done[0]);
        // The index argument becomes a suffix: index 2 gives uid_2.jpg.
        assertTrue(url(l -> mgr.onArticleImageUpload(path, "2", progress, l)).endsWith("article/" + uid + "_2.jpg"));
        assertTrue(url(l -> mgr.onFeedbackImageUpload(path, progress, l)).contains("appimg/feedback/" + uid));
        assertTrue(url(l -> mgr.onFeedbackVideoUpload(path, progress, l)).contains("appvideo/feedback/" + uid));
        List<String> two = Arrays.asList(path, path);
        // The list upload numbers files from the given start. With start 3, the second file gets 3
        // + 1 = 4, which gives uid_4.jpg.
        List<String> urls = get(sink -> mgr.onAvatarImageListUpload(two, "3", progress, (c, i, list) -> sink.accept(list)));
        assertTrue(urls.get(1).endsWith("appimg/article/" + uid + "_4.jpg"));
        urls = get(sink -> mgr.onFeedbackImageUpload(two, progress, (UploadImageListListener) (c, i, list) -> sink.accept(list)));
        // With no start index, the feedback list begins at _0.
        assertTrue(urls.get(0).endsWith("appimg/feedback/" + uid + "_0.jpg"));
    }

    @Test
    public void vipBalanceAndActiveDetails() throws Exception {
        server.setVipLevel(login("svcs1301", PW).sessionId, 3);
        // The explicit type argument is needed because get can only infer T from an assignment
        // target, not from a field access on its result.
        assertEquals(3, this.<VipInfo>get(sink -> mgr.getVipInfo(sink::accept)).vipLevel);
        // Of the seven listener values, only code, num and order are kept, and a fresh account
        // reports 0 for both num and order.
        String[] bit = get(sink -> mgr.getLdBitNum((c, m, num, score, order, off, charge) -> sink.accept(new String[]{"" + c, num, order})));
        assertArrayEquals(new String[]{"1000", "0", "0"}, bit);
        DetailsResult[] details = new DetailsResult[2];
        // Both requests are made before either answers. The assertSame below shows that both
        // listeners receive one shared result object, and details[0] is expected to be set no
        // later than details[1].
        mgr.getActiveDetails(result -> details[0] = result);
        mgr.getActiveDetails(result -> details[1] = result);
        await(() -> details[1] != null);
        assertSame(details[0], details[1]);
        assertEquals(3, details[0].data.vipLevel);
    }

    private String[] receive(String id) throws Exception {
        // Claims a gift with an empty second argument and source svc. It returns the listener's
        // code as text together with the gift code.
        return get(sink -> mgr.receivePackageCode(id, "", "svc", (c, m, code) -> sink.accept(new String[]{"" + c, code})));
    }

    @Test
    public void gifts() throws Exception {
        // The last init value is set to 44, matching the first argument of the second gift; the
        // finally block resets it to 0.
        server.setInitData(GAME, 0, 0, 0, 0, 44);
        try {
            server.addGift(45, 4501, "月", "", 5);
            server.addGift(44, 4401, "星", "", 5);
            login("svcs1401", PW);
            GameInfoBean game = get(sink -> mgr.getGiftData(0, sink::accept));
            // Only the gift added under 44 shows in getGiftData.
            assertEquals(4401, game.giftList.get(0).id);
            List<ReceivedlistBean> open = get(sink -> mgr.getPackageData(sink::accept));
            assertTrue(open.stream().anyMatch(gift -> gift.id == 4501));
            // A successful claim answers 200, not 1000.
            assertEquals("200", receive("4501")[0]);
            String[] star = receive("4401");
            assertEquals("200", star[0]);
            List<ReceivedlistBean> mine = get(sink -> mgr.getNewMyPackage(sink::accept));
            // the store game's gift comes first
            assertEquals(4401, mine.get(0).id);
            assertEquals(4501, mine.get(1).id);
            // getMyPackage hands back the very list object that getNewMyPackage already loaded.
            assertSame(mine, get(sink -> mgr.getMyPackage(sink::accept)));
            assertTrue(mgr.isReceivePackage(4401));
            assertEquals(star[1], mgr.querGiftCode("4401"));
            // Claiming the same gift again answers 1001 and returns the code already given.
            assertArrayEquals(new String[]{"1001", star[1]}, receive("4401"));
            // Gifts added locally are seen at once by the synchronous queries below.
            mgr.addReceivePackage(9901, "别的", "CODE1", null);
            ReceivedlistBean other = new ReceivedlistBean();
            other.id = 9902;
            mgr.addReceivePackage(other);
            assertEquals("CODE1", mgr.querGiftCode("9901"));
            assertTrue(mgr.isReceivePackage(9902));
        } finally {
            server.setInitData(GAME, 0, 0, 0, 0, 0);
        }
    }

    @Test
    public void bespeak() throws Exception {
        login("svcs1501", PW);
        // An empty id answers 1 and a real one answers 0; neither is 1000.
        assertEquals(1, code(l -> mgr.onBespeak("", l)));
        assertEquals(0, code(l -> mgr.onBespeak("15", l)));
        // isBespeak takes the id as an int, while onBespeak took a string.
        assertTrue(mgr.isBespeak(15));
        // The list is passed on only when the code is 0; any other code hands on null and fails
        // the compare below.
        List<String> list = get(sink -> mgr.getUserBespeakInfo((c, i, l) -> sink.accept(c == 0 ? l : null)));
        assertEquals(Arrays.asList("15"), list);
    }

    @Test
    public void messagesAndCoupons() throws Exception {
        Session session = login("svcs1601", PW);
        server.addGift(46, 4601, "礼包", "", 5);
        // Claiming a gift leaves a reminder message for this account on the server.
        receive("4601");
        List<AccountMsgInfo> messages = get(sink -> mgr.getMsgList(sink::accept));
        // the gift's reminder (type 4) is left out; the welcome stays
        assertEquals(1, messages.get(0).msgType);
        assertEquals("欢迎", messages.get(0).title);
        assertEquals(1, messages.size());
        // A second request returns the same list object, not a fresh one.
        assertSame(messages, get(sink -> mgr.getMsgList(sink::accept)));
        // Notices are handed out once: the first call returns both, and the next returns none.
        assertEquals(2, this.<List<?>>get(sink -> mgr.getNotifyMsg(sink::accept)).size());
        assertEquals(0, this.<List<?>>get(sink -> mgr.getNotifyMsg(sink::accept)).size());
        server.addCoupon(session.sessionId, "满减券", 5);
        assertEquals("满减券", this.<CouponResultInfo>get(sink -> mgr.getMyCoupon(sink::accept)).list.get(0).name);
        assertNotNull(get(sink -> mgr.getNotifyCoupon(sink::accept)));
    }

    @Test
    public void qrCodeLogin() throws Exception {
        Session session = login("svcs1701", PW);
        LoginInfo qr = new LoginInfo();
        qr.loginmode = "qrcode";
        // Adapts the three-argument login listener to a RequestListener by dropping the session
        // argument, so that code and ok can drive QR login.
        Consumer<RequestListener> qrLogin = l -> mgr.login(qr, (c, d, s) -> l.callback(c, d));
        ok(l -> mgr.getLoginQRCode(l));
        // The auth token for the QR code arrives as the description of getLoginQRCode.
        qr.auth = desc;
        // A poll answers 22 before a scan, 23 after one, and 1000 after verify, so these steps
        // must run in this order.
        assertEquals(22, code(qrLogin));
        ok(l -> mgr.loginQRcodeScan(qr.auth, l));
        assertEquals(23, code(qrLogin));
        ok(l -> mgr.loginQRcodeVerify(qr.auth, l));
        ok(qrLogin);
        // The QR login signs in as the account that verified it, which is the one logged in above.
        assertEquals(session.sessionId, mgr.getUserId());
        ok(l -> mgr.getLoginQRCode(l));
        qr.auth = desc;
        ok(l -> mgr.loginQRcodeRefuse(qr.auth, l));
        // Once the fresh code is refused, the next poll answers 24.
        assertEquals(24, code(qrLogin));
    }

    @Test
    public void birthdayPlayTimeNamesStrategiesAndLdq() throws Exception {
        login("svcs1801", PW);
        assertEquals(1, code(l -> mgr.verifyIdCard(info(null, null, "110101199003071233", "张三"), l)));
        // The verified card holds 19900307, and the birthday comes back as its month and day.
        assertEquals("03-07", this.<UserBirthdayInfo>get(sink -> mgr.getBirthday(sink::accept)).birthday);
        // The int cast fixes T as Integer and selects the numeric assertEquals.
        assertEquals(0, (int) get(sink -> mgr.getPlayTime(sink::accept)));
        // five names for a device, then 44
        for (int i = 0; i < 5; i++) {
            // Each generated name is ld followed by six digits. After five names for this device,
            // the sixth call answers 2.
            assertEquals(0, code(l -> mgr.generateUsername(l)));
            assertTrue(desc.matches("ld\\d{6}"));
        }
        assertEquals(2, code(l -> mgr.generateUsername(l)));
        server.addStrategy(GAME, "攻略", "http://s/1");
        List<StrategyBean.StrategyListBean> strategies = get(sink -> mgr.getStrategyList(sink::accept));
        assertEquals("http://s/1", strategies.get(0).url);
        server.addStrategy(GAME, "攻略2", "http://s/2");
        // A strategy added after the first load is not seen, because the second call returns the
        // cached list object.
        assertSame(strategies, get(sink -> mgr.getStrategyList(sink::accept)));
        server.setLdqVersion(3, "1.3", "http://ldq/apk");
        assertEquals("1.3", this.<LDQInfoResult>get(sink -> mgr.getLDQVersionInfo(sink::accept)).data.versionName);
    }

    @Test
    public void trustedDevicesBubbleRiskAndFaceAuth() throws Exception {
        String device = login("svcs1901", PW).deviceId;
        // The map is keyed by device id, and the login's own device is marked as current.
        Map<String, TrustDeviceBean> devices = get(sink -> mgr.getTrustDevice(sink::accept));
        assertEquals(1, devices.get(device).isCurrent);
        assertEquals(1, this.<ApiResponse<CheckRiskBean>>get(sink -> mgr.checkRisk(sink::accept)).data.deviceNum);
        ok(l -> mgr.delTrustDevice(device, l));
        assertTrue(this.<Map<?, ?>>get(sink -> mgr.getTrustDevice(sink::accept)).isEmpty());
        // Deleting the same device again answers 1001.
        assertEquals(1001, code(l -> mgr.delTrustDevice(device, l)));
        server.addCoupon(mgr.getUserId(), "券", 1);
        // The bubble's coupon count reflects the coupon just added.
        assertEquals(1, this.<BubbleBean>get(sink -> mgr.getBubble(sink::accept)).couponNum);
        String request = this.<ApiResponse<RequestFaceAuthBean>>get(sink -> mgr.requestFaceAuth("13700001901", sink::accept)).data.requestId;
        // A fresh face-auth request reports status 0, and an unknown request id answers 1001.
        assertEquals(0, this.<ApiResponse<GetFaceAuthResultBean>>get(sink -> mgr.getFaceAuthResult(request, sink::accept)).data.status);
        assertEquals(1001, this.<ApiResponse<?>>get(sink -> mgr.getFaceAuthResult("none", sink::accept)).code);
    }

    @Test
    public void entryGameFunnelAndKeepAlive() throws Exception {
        // The fourth init value is set to 1 for this test; the finally block resets it.
        server.setInitData(GAME, 0, 0, 0, 1, 0);
        try {
            Session session = login("svcs2101", PW);
            // entry_game and onFunnel answer 0 on success, not 1000.
            assertEquals(0, code(l -> mgr.entry_game(new GameInfo(), l)));
            assertEquals(0, code(l -> mgr.onFunnel("svc-step", GAME, l)));
            // The description carries the request as JSON, and it must contain the funnel step.
            assertTrue(desc, desc.contains("\"funnelStep\":\"svc-step\""));
            NetGatewayInfo gateway = get(sink -> mgr.startKeepAlive(sink::accept));
            // The gateway token is the session's loginInfo, and the port is the test server's own.
            assertEquals(session.loginInfo, gateway.token);
            assertEquals(new URL(server.url()).getPort(), gateway.port);
        } finally {
            server.setInitData(GAME, 0, 0, 0, 0, 0);
        }
    }
}
