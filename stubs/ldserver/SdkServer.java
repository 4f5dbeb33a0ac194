// A plain stand-in for the SDK's server, used by the tests and the example: one small HTTP server
// (the JDK's com.sun.net.httpserver) on 127.0.0.1 and a free port, in memory. It answers from
// what it was sent and what it stored, checks the sign, and gives the codes the callers test.
package ldserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkServer {
    static final int OK = 200;
    static final int FAIL = 1001;
    static final int NOT_LOGGED_IN = 1003;

    static class Game {
        String secret;
        int ispaylimit, isRealAuth, isCoupon, isOnlineNet, ldStoreGameId;
    }

    static class Account {
        String uid, username, password, phone = "", nickname = "", portraiturl = "";
        String realname = "", cardID = "", qqOpenId, wxOpenId, createTime;
        String token, sign = "", timestamp = "";
        int loginCode = OK, failures, logins, isadult, authstatus, ldbit, ldscore, vipLevel;
        boolean createdNow, cancelVerified;
        long loginAt;
        final Map<String, Long> devices = new LinkedHashMap<>();
        final Map<Integer, String> giftCodes = new LinkedHashMap<>();
        final List<String> bespeaks = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        final Map<String, Object> roles = new LinkedHashMap<>();
    }

    static class Sms {
        String phone, code, type, requestId, uid;
    }

    static class Gift {
        int id, storeGameId, left;
        String name, desc;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    final Map<String, Game> games = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sidByDevice = new HashMap<>();
    final Map<String, Sms> smsByPhone = new HashMap<>();
    final Map<String, Sms> smsByRequest = new HashMap<>();
    final Map<String, String[]> captchas = new HashMap<>(); // id -> {username, answer}
    final Map<String, Object[]> qrLogins = new HashMap<>(); // userToken -> {state, uid}
    final Map<String, Integer> generatedNames = new HashMap<>(); // deviceId -> count
    final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    final Map<String, Integer> faceAuths = new HashMap<>(); // requestId -> 0 pending, 1 passed
    final List<Map<String, String>> events = new ArrayList<>();
    final Map<String, List<Map<String, Object>>> coupons = new HashMap<>(); // uid -> coupons
    final Map<String, List<Map<String, Object>>> strategies = new HashMap<>(); // gameId -> list
    Map<String, Object> ldqVersion;
    private int nextUid = 10000001;
    private int nextId = 1;

    private SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static SdkServer start() {
        try {
            SdkServer server = new SdkServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Like "http://127.0.0.1:PORT/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The server knows a game by its id and checks the signs of its requests with its secret. */
    public synchronized void addGame(String gameId, String appSecret) {
        Game game = games.get(gameId);
        if (game == null) {
            game = new Game();
            games.put(gameId, game);
        }
        game.secret = appSecret;
    }

    /** The init data initSdk gives this game (all 0 until set). */
    public synchronized void setInitData(String gameId, int ispaylimit, int isRealAuth, int isCoupon, int isOnlineNet, int ldStoreGameId) {
        Game game = games.get(gameId);
        game.ispaylimit = ispaylimit;
        game.isRealAuth = isRealAuth;
        game.isCoupon = isCoupon;
        game.isOnlineNet = isOnlineNet;
        game.ldStoreGameId = ldStoreGameId;
    }

    /** An account as register would make it; phone may be "". Returns its uid. */
    public synchronized String addAccount(String username, String password, String phone) {
        return newAccount(username, password, phone).uid;
    }

    /**
     * The code the account's next logins get instead of 200: 12 (SMS check needed, cleared by a
     * verified "secondVerify" or "login" code to its phone), 1002 (frozen), 27 (real name needed)
     * or 31 (notice). 200 clears it.
     */
    public synchronized void setLoginCode(String username, int code) {
        byName(username).loginCode = code;
    }

    /** The account's VIP level (0 until set). */
    public synchronized void setVipLevel(String uid, int vipLevel) {
        accounts.get(uid).vipLevel = vipLevel;
    }

    /** The last code "sent" to this phone, or null. */
    public synchronized String smsCode(String phone) {
        Sms sms = smsByPhone.get(phone);
        return sms == null ? null : sms.code;
    }

    /** The type word of the last code "sent" to this phone, or null. */
    public synchronized String smsType(String phone) {
        Sms sms = smsByPhone.get(phone);
        return sms == null ? null : sms.type;
    }

    /** The answer of a captcha challenge still open, or null. */
    public synchronized String captchaAnswer(String captchaId) {
        String[] captcha = captchas.get(captchaId);
        return captcha == null ? null : captcha[1];
    }

    /** A gift of a store game with this many codes to give. */
    public synchronized void addGift(int storeGameId, int giftId, String name, String desc, int count) {
        Gift gift = new Gift();
        gift.id = giftId;
        gift.storeGameId = storeGameId;
        gift.name = name;
        gift.desc = desc;
        gift.left = count;
        gifts.put(giftId, gift);
    }

    /** A coupon of the account, new (unread) until getNotifyCoupon has given it. */
    public synchronized void addCoupon(String uid, String name, int amount) {
        Services.coupons(this, accounts.get(uid)).add(map("id", nextId(), "name", name, "amount", amount, "isRead", 0));
    }

    /** An entry of the game's strategy list. */
    public synchronized void addStrategy(String gameId, String title, String url) {
        strategies.computeIfAbsent(gameId, id -> new ArrayList<>()).add(map("id", nextId(), "title", title, "url", url));
    }

    /** The LDQ app version getLdqVersionInfo gives (it fails until set). */
    public synchronized void setLdqVersion(int versionCode, String versionName, String downloadUrl) {
        ldqVersion = map("versionCode", versionCode, "versionName", versionName, "downloadUrl", downloadUrl);
    }

    /** The role entryGame last stored for this account and game (its gameInfo), or null. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> role(String uid, String gameId) {
        Account account = accounts.get(uid);
        return account == null ? null : (Map<String, Object>) account.roles.get(gameId);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            if (path.startsWith("oss/")) {
                oss(exchange, method, path.substring(4), body);
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String headerSign = exchange.getRequestHeaders().getFirst("sign");
            Object answer;
            synchronized (this) {
                if (path.startsWith("api/")) {
                    Game game = checkSign(params, headerSign);
                    answer = game == null ? fail(403, "签名错误") : api(path.substring(4), params, game);
                } else if (path.equals("v3/pay/create-order")) {
                    Game game = checkSign(params, headerSign);
                    answer = game == null ? fail(403, "签名错误") : Services.createOrder(this, params, game);
                } else if (path.startsWith("pay/")) {
                    answer = Services.payPage(this, path.substring(4));
                } else if (path.startsWith("face/")) {
                    answer = faceAuthPage(path.substring(5));
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if (answer instanceof Html) {
                send(exchange, 200, "text/html; charset=UTF-8", ((Html) answer).text.getBytes(StandardCharsets.UTF_8));
            } else {
                String json = answer instanceof String ? (String) answer : gson.toJson(answer);
                send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    private void oss(HttpExchange exchange, String method, String key, byte[] body) throws IOException {
        synchronized (this) {
            if ("PUT".equals(method)) {
                Game game = games.get(exchange.getRequestHeaders().getFirst("gameId"));
                String sign = exchange.getRequestHeaders().getFirst("sign");
                Object answer;
                if (game == null || sign == null || !sign.equals(md5(key + game.secret))) {
                    answer = fail(403, "签名错误");
                } else {
                    files.put(key, body);
                    answer = ok(url() + "oss/" + key);
                }
                send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        byte[] file;
        synchronized (this) {
            file = files.get(key);
        }
        if (file == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/octet-stream", file);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- sign and helpers

    /**
     * The sign (header "sign", else form param "sign") must be md5hex of the params but "sign",
     * sorted by name as k=v joined by &, followed by the game's secret. Returns the game, or null.
     */
    Game checkSign(Map<String, String> params, String headerSign) {
        Game game = games.get(params.get("gameId"));
        String sign = headerSign != null ? headerSign : params.get("sign");
        if (game == null || sign == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (param.getKey().equals("sign")) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(param.getKey()).append('=').append(param.getValue());
        }
        return sign.equals(md5(text + game.secret)) ? game : null;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> ok(Object data) {
        return ok("", data);
    }

    static Map<String, Object> ok(String message, Object data) {
        return map("code", OK, "message", message, "data", data);
    }

    static Map<String, Object> fail(int code, String message) {
        return map("code", code, "message", message);
    }

    static Map<String, Object> notLoggedIn() {
        return fail(NOT_LOGGED_IN, "登录已失效，请重新登录");
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    String randomHex(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) {
            s.append(Integer.toHexString(random.nextInt(16)));
        }
        return s.toString();
    }

    int nextId() {
        return nextId++;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    Account byName(String username) {
        for (Account account : accounts.values()) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (!empty(phone) && account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    /** The account of params uid and token, or null. */
    Account auth(Map<String, String> p) {
        Account account = accounts.get(p.get("uid"));
        return account != null && account.token.equals(p.get("token")) ? account : null;
    }

    Account newAccount(String username, String password, String phone) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.username = username != null ? username : freeName();
        account.password = password;
        account.phone = phone == null ? "" : phone;
        account.token = randomHex(32);
        account.createTime = now();
        account.createdNow = true;
        addMessage(account, 1, "欢迎", "欢迎加入，" + account.username);
        accounts.put(account.uid, account);
        return account;
    }

    String freeName() {
        String name;
        do {
            name = "ld" + (100000 + random.nextInt(900000));
        } while (byName(name) != null);
        return name;
    }

    void addMessage(Account account, int msgType, String title, String content) {
        account.messages.add(map("id", nextId(), "msgType", msgType, "title", title, "content", content,
                "time", now(), "isRead", 0));
    }

    int unread(Account account) {
        int count = 0;
        for (Map<String, Object> message : account.messages) {
            if ((Integer) message.get("isRead") == 0) {
                count++;
            }
        }
        return count;
    }

    /** 0 none, 1 WeChat, 2 QQ, 3 both. */
    static int bindFlag(Account account) {
        return (account.wxOpenId != null ? 1 : 0) + (account.qqOpenId != null ? 2 : 0);
    }

    /** The latest SMS to this phone (or with this request id) if the code matches it, else null. */
    Sms checkSms(String phoneOrRequestId, String code, String type) {
        Sms sms = smsByRequest.get(phoneOrRequestId);
        if (sms == null) {
            sms = smsByPhone.get(phoneOrRequestId);
        }
        if (sms == null || !sms.code.equals(code) || (!empty(type) && !empty(sms.type) && !type.equals(sms.type))) {
            return null;
        }
        return sms;
    }

    // ---------------------------------------------------------------- api

    private Object api(String name, Map<String, String> p, Game game) {
        switch (name) {
            case "requestServerSid":
                return requestServerSid(p);
            case "initSdk":
                return ok("初始化成功", map("ispaylimit", game.ispaylimit, "isRealAuth", game.isRealAuth,
                        "isCoupon", game.isCoupon, "isOnlineNet", game.isOnlineNet, "ldStoreGameId", game.ldStoreGameId));
            case "login":
                return login(p, game);
            case "refreshCaptcha": {
                String[] old = captchas.remove(p.get("captchaId"));
                return map("code", OK, "message", "", "data", newCaptcha(old == null ? "" : old[0]));
            }
            case "getUserInfo": {
                Account a = accounts.get(p.get("uid"));
                if (a == null || !a.sign.equals(p.get("sign"))) {
                    return notLoggedIn();
                }
                return ok(map("ldBit", String.valueOf(a.ldbit), "msgList", String.valueOf(unread(a)), "vipLevel", a.vipLevel));
            }
            case "register":
                return register(p, game);
            case "logout": {
                Account a = auth(p);
                if (a == null) {
                    return notLoggedIn();
                }
                a.loginAt = 0;
                return ok("退出成功", null);
            }
            case "cancelAccount":
                return cancelAccount(p);
            case "sendSmsCode":
                return sendSmsCode(p);
            case "verifySmsCode":
                return verifySmsCode(p);
            case "reportEvent":
                events.add(new HashMap<>(p));
                return ok(null);
            default:
                return Services.call(this, name, p);
        }
    }

    private Object requestServerSid(Map<String, String> p) {
        String deviceId = String.valueOf(p.get("deviceId"));
        String sid = sidByDevice.get(deviceId);
        boolean isNew = sid == null;
        if (isNew) {
            sid = randomHex(16);
            sidByDevice.put(deviceId, sid);
        }
        // isRequestService: the sid is new for this device.
        return ok(map("sid", sid, "isRequestService", isNew));
    }

    Map<String, Object> newCaptcha(String username) {
        int a = 1 + random.nextInt(9);
        int b = 1 + random.nextInt(9);
        String id = randomHex(12);
        captchas.put(id, new String[]{username, String.valueOf(a + b)});
        return map("captchaId", id, "content", a + " + " + b + " = ?", "isImg", 0);
    }

    private Object login(Map<String, String> p, Game game) {
        String mode = String.valueOf(p.get("loginmode"));
        Account a;
        switch (mode) {
            case "username": {
                String username = p.get("username");
                a = byName(username);
                if (a == null) {
                    a = byPhone(username);
                }
                if (a != null && a.failures >= 3) {
                    // After three wrong passwords the name needs a right captcha answer.
                    String[] captcha = captchas.get(p.get("captchaId"));
                    if (empty(p.get("captchaId"))) {
                        return map("code", 1005, "message", "请输入验证信息", "data", newCaptcha(a.username));
                    }
                    if (captcha == null || !captcha[0].equals(a.username) || !captcha[1].equals(p.get("captchaCode"))) {
                        captchas.remove(p.get("captchaId"));
                        return map("code", 1005, "message", "请输入正确的验证信息", "data", newCaptcha(a.username));
                    }
                    captchas.remove(p.get("captchaId"));
                }
                if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
                    if (a != null) {
                        a.failures++;
                    }
                    return fail(FAIL, "账号或密码错误");
                }
                a.failures = 0;
                break;
            }
            case "phone": {
                if (checkSms(p.get("phone"), p.get("auth"), null) == null) {
                    return fail(FAIL, "验证码错误");
                }
                a = byPhone(p.get("phone"));
                if (a == null) {
                    a = newAccount(null, null, p.get("phone"));
                }
                break;
            }
            case "auto": {
                // The saved token comes in "auth".
                String token = p.get("auth");
                a = byName(p.get("username"));
                if (a == null || !a.token.equals(token)) {
                    return fail(FAIL, "登录已过期，请重新登录");
                }
                break;
            }
            case "qq":
            case "wechat": {
                boolean qq = mode.equals("qq");
                String openId = p.get("auth");
                if (empty(openId)) {
                    return fail(FAIL, "授权失败");
                }
                a = null;
                for (Account account : accounts.values()) {
                    if (openId.equals(qq ? account.qqOpenId : account.wxOpenId)) {
                        a = account;
                    }
                }
                String bindPhone = p.get("bindPhone");
                if (!empty(bindPhone)) {
                    if (checkSms(bindPhone, p.get("bindPhoneAuth"), null) == null) {
                        return fail(FAIL, "验证码错误");
                    }
                    Account owner = byPhone(bindPhone);
                    if (owner != null && owner != a) {
                        return fail(FAIL, "该手机号已绑定其他账号");
                    }
                }
                if (a == null) {
                    a = newAccount(null, null, "");
                    a.nickname = p.get("nickname") == null ? "" : p.get("nickname");
                    a.portraiturl = p.get("portraiturl") == null ? "" : p.get("portraiturl");
                    if (qq) {
                        a.qqOpenId = openId;
                    } else {
                        a.wxOpenId = openId;
                    }
                }
                if (!empty(bindPhone)) {
                    a.phone = bindPhone;
                }
                break;
            }
            case "qrcode": {
                Object[] qr = qrLogins.get(p.get("auth"));
                if (qr == null) {
                    return fail(FAIL, "二维码已失效");
                }
                int state = (Integer) qr[0];
                if (state == 0) {
                    return fail(22, "等待扫码");
                } else if (state == 1) {
                    return fail(23, "已扫码，等待确认");
                } else if (state == 3) {
                    qrLogins.remove(p.get("auth"));
                    return fail(24, "已拒绝登录");
                }
                qrLogins.remove(p.get("auth"));
                a = accounts.get((String) qr[1]);
                if (a == null) {
                    return fail(FAIL, "账号不存在");
                }
                break;
            }
            default:
                return fail(FAIL, "不支持的登录方式");
        }
        return loginAnswer(a, p, game);
    }

    private Object loginAnswer(Account a, Map<String, String> p, Game game) {
        if (a.loginCode == 12) {
            Map<String, Object> answer = map("code", 12, "message", "需要验证手机短信", "popupsType", 0, "msgTitle", "",
                    "data", map("uid", a.uid, "username", a.username, "phone", a.phone, "isbindphone", a.phone.isEmpty() ? 0 : 1));
            return answer;
        }
        if (a.loginCode == 1002) {
            return map("code", 1002, "message", "该账号已被冻结", "popupsType", 1, "msgTitle", "提示");
        }
        boolean created = a.createdNow;
        a.createdNow = false;
        boolean first = a.logins == 0;
        a.logins++;
        a.loginAt = System.currentTimeMillis();
        a.timestamp = String.valueOf(a.loginAt / 1000);
        a.sign = md5(a.uid + a.timestamp + game.secret);
        a.devices.put(String.valueOf(p.get("deviceId")), a.loginAt);
        int code = a.loginCode == 27 || a.loginCode == 31 ? a.loginCode : OK;
        String message = code == 27 ? "请完成实名认证" : code == 31 ? "系统公告" : "登录成功";
        Map<String, Object> data = userData(a);
        data.put("isreg", created ? 1 : 0);
        data.put("firstlogin", first ? 1 : 0);
        return map("code", code, "message", message, "popupsType", 0, "msgTitle", "", "data", data);
    }

    Map<String, Object> userData(Account a) {
        String nickname = URLEncoder.encode(a.nickname, StandardCharsets.UTF_8);
        List<String> third = new ArrayList<>();
        if (a.qqOpenId != null) {
            third.add("qq");
        }
        if (a.wxOpenId != null) {
            third.add("wechat");
        }
        return map("uid", a.uid, "sign", a.sign, "username", a.username, "token", a.token,
                "realname", a.realname, "cardID", a.cardID, "nickname", nickname, "portraiturl", a.portraiturl,
                "phone", a.phone, "isbindphone", a.phone.isEmpty() ? 0 : 1, "isadult", a.isadult,
                "isbindwxqq", bindFlag(a), "ldbit", String.valueOf(a.ldbit), "msglist", String.valueOf(unread(a)),
                "viplevel", a.vipLevel, "timestamp", a.timestamp, "gametimes", a.logins, "createTime", a.createTime,
                "thirdAccountList", String.join(",", third), "unsetPassword", a.password == null ? 1 : 0);
    }

    private Object register(Map<String, String> p, Game game) {
        String username = p.get("userName");
        if (empty(username) || empty(p.get("password"))) {
            return fail(FAIL, "账号或密码不能为空");
        }
        if (byName(username) != null || byPhone(username) != null) {
            return fail(FAIL, "该用户名已被注册");
        }
        String phone = p.get("phone");
        if (!empty(phone)) {
            if (checkSms(phone, p.get("verifyCode"), null) == null) {
                return fail(FAIL, "验证码错误");
            }
            if (byPhone(phone) != null) {
                return fail(FAIL, "该手机号已绑定其他账号");
            }
        }
        Account a = newAccount(username, p.get("password"), phone);
        Map<String, Object> data = userData(a);
        data.put("isreg", 1);
        data.put("firstlogin", 1);
        return map("code", OK, "message", "注册成功", "popupsType", 0, "msgTitle", "", "data", data);
    }

    /** An account with a phone must first pass a "cancel" SMS check; then it is removed. */
    private Object cancelAccount(Map<String, String> p) {
        Account a = auth(p);
        if (a == null) {
            return notLoggedIn();
        }
        if (!a.phone.isEmpty() && !a.cancelVerified) {
            return fail(FAIL, "请先完成手机短信验证");
        }
        accounts.remove(a.uid);
        return ok("账号已注销", null);
    }

    private Object sendSmsCode(Map<String, String> p) {
        String phone = p.get("phone");
        String type = p.get("smsType") == null ? "" : p.get("smsType");
        if (empty(phone) || !phone.matches("1\\d{10}")) {
            return fail(FAIL, "手机号格式错误");
        }
        if (type.equals("pwd") && byPhone(phone) == null) {
            return fail(FAIL, "该手机号未绑定账号");
        }
        if (type.equals("bindphone") && byPhone(phone) != null) {
            return fail(FAIL, "该手机号已绑定其他账号");
        }
        Sms sms = new Sms();
        sms.phone = phone;
        sms.type = type;
        sms.uid = p.get("uid");
        // The six-digit code is only kept in memory, where smsCode and checkSms read it. No text
        // message reaches the phone, as a real SMS service would send.
        sms.code = String.valueOf(100000 + random.nextInt(900000));
        sms.requestId = randomHex(16);
        smsByPhone.put(phone, sms);
        smsByRequest.put(sms.requestId, sms);
        return ok("验证码已发送", sms.requestId);
    }

    private Object verifySmsCode(Map<String, String> p) {
        String type = p.get("smsType") == null ? "" : p.get("smsType");
        Sms sms = checkSms(p.get("phone"), p.get("code"), type);
        if (sms == null) {
            return fail(FAIL, "验证码错误");
        }
        Account a = byPhone(sms.phone);
        if (a == null && sms.uid != null) {
            a = accounts.get(sms.uid);
        }
        if (a != null) {
            if (type.equals("cancel")) {
                a.cancelVerified = true;
            } else if ((type.equals("secondVerify") || type.equals("login")) && a.loginCode == 12) {
                a.loginCode = OK;
            }
        }
        return ok("验证成功", null);
    }

    private Object faceAuthPage(String requestId) {
        if (!faceAuths.containsKey(requestId)) {
            return null;
        }
        // Any request for the page of a known request id marks that face authentication as passed
        // (1). No face is checked here, while real face authentication would verify the user
        // before passing them.
        faceAuths.put(requestId, 1);
        return new Html("<html><body>人脸认证完成</body></html>");
    }

    // Used by Services for calendar math on ID cards.
    static Calendar birthOf(String card) {
        try {
            String date = card.length() == 18 ? card.substring(6, 14) : "19" + card.substring(6, 12);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            Calendar birth = Calendar.getInstance();
            birth.setTime(format.parse(date));
            return birth;
        } catch (Exception e) {
            return null;
        }
    }

    Gson gson() {
        return gson;
    }

    static final java.lang.reflect.Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();
}
