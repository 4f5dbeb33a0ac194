// Part of the plain stand-in for the SDK's server (see SdkServer): the account services beyond
// init, login and register, and the pay order.
package ldserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static ldserver.SdkServer.Account;
import static ldserver.SdkServer.FAIL;
import static ldserver.SdkServer.Game;
import static ldserver.SdkServer.Gift;
import static ldserver.SdkServer.OK;
import static ldserver.SdkServer.empty;
import static ldserver.SdkServer.fail;
import static ldserver.SdkServer.map;
import static ldserver.SdkServer.notLoggedIn;
import static ldserver.SdkServer.ok;

class Services {

    static Object call(SdkServer s, String name, Map<String, String> p) {
        switch (name) {
            case "generateUsername":
                return generateUsername(s, p);
            case "getLoginQRCode": {
                String userToken = s.randomHex(24);
                s.qrLogins.put(userToken, new Object[]{0, null});
                return ok(userToken);
            }
            case "getPlayTime": {
                Account a = s.accounts.get(p.get("uid"));
                if (a == null) {
                    return notLoggedIn();
                }
                // Minutes since this login.
                long minutes = a.loginAt == 0 ? 0 : (System.currentTimeMillis() - a.loginAt) / 60000;
                return ok(String.valueOf(minutes));
            }
            case "getStrategyList":
                return ok(map("strategyList", s.strategies.getOrDefault(p.get("gameId"), new ArrayList<>())));
            case "getLdqVersionInfo":
                return s.ldqVersion == null ? fail(FAIL, "暂无版本信息") : ok(s.ldqVersion);
            case "getGameGift":
                return gameGift(s, p);
            case "reportFunnel": {
                s.events.add(new LinkedHashMap<>(p));
                int count = 0;
                for (Map<String, String> event : s.events) {
                    if (p.get("funnelStep") != null && p.get("funnelStep").equals(event.get("funnelStep"))) {
                        count++;
                    }
                }
                return s.gson().toJson(ok(map("funnelStep", p.get("funnelStep"), "count", count)));
            }
            case "checkThirdAccount": {
                String openId = p.get("openId");
                boolean qq = "qq".equalsIgnoreCase(p.get("type"));
                for (Account a : s.accounts.values()) {
                    if (openId != null && openId.equals(qq ? a.qqOpenId : a.wxOpenId)) {
                        return ok(map("isBind", 1, "uid", a.uid, "username", a.username));
                    }
                }
                return ok(map("isBind", 0));
            }
            case "bindPhone":
                return bindPhone(s, p);
            case "verifyIdCard":
                return verifyIdCard(s, p);
            case "findPassword": {
                if (s.checkSms(p.get("phone"), p.get("verifyCode"), null) == null) {
                    return fail(FAIL, "验证码错误");
                }
                Account a = s.byPhone(p.get("phone"));
                if (a == null) {
                    return fail(FAIL, "该手机号未绑定账号");
                }
                a.password = p.get("password");
                return ok("密码已重置", null);
            }
            case "getUserBespeak":
            case "bespeak":
                return bespeak(s, name, p);
            case "getBubble": {
                Account a = s.accounts.get(p.get("uid"));
                if (a == null || !a.sign.equals(p.get("sign"))) {
                    return notLoggedIn();
                }
                return ok(map("msgNum", s.unread(a), "giftNum", unreceived(s, a).size(), "couponNum", coupons(s, a).size()));
            }
            case "entryGame": {
                Account a = s.accounts.get(p.get("uid"));
                if (a == null || !a.sign.equals(p.get("sign"))) {
                    return notLoggedIn();
                }
                Map<String, Object> role = p.get("gameInfo") == null ? new LinkedHashMap<>()
                        : s.gson().<Map<String, Object>>fromJson(p.get("gameInfo"), SdkServer.MAP_TYPE);
                a.roles.put(p.get("gameId"), role);
                return ok("进入游戏成功", null);
            }
            default:
                break;
        }
        Account a = s.auth(p);
        if (a == null) {
            return notLoggedIn();
        }
        return withAccount(s, name, p, a);
    }

    private static Object withAccount(SdkServer s, String name, Map<String, String> p, Account a) {
        switch (name) {
            case "unbindThirdAccount": {
                String type = String.valueOf(p.get("type")).toLowerCase();
                if (type.equals("qq") && a.qqOpenId != null) {
                    a.qqOpenId = null;
                } else if ((type.equals("wx") || type.equals("wechat")) && a.wxOpenId != null) {
                    a.wxOpenId = null;
                } else {
                    return fail(FAIL, "未绑定该账号");
                }
                return ok("解绑成功", null);
            }
            case "bindQQ":
            case "bindWechat": {
                boolean qq = name.equals("bindQQ");
                String openId = qq ? p.get("openId") : p.get("userId");
                if (empty(openId)) {
                    return fail(FAIL, "授权失败");
                }
                for (Account other : s.accounts.values()) {
                    if (other != a && openId.equals(qq ? other.qqOpenId : other.wxOpenId)) {
                        return fail(FAIL, qq ? "该QQ已绑定其他账号" : "该微信已绑定其他账号");
                    }
                }
                if (qq) {
                    a.qqOpenId = openId;
                } else {
                    a.wxOpenId = openId;
                }
                return ok("绑定成功", null);
            }
            case "modifyPhone": {
                if (!empty(p.get("phone")) && !p.get("phone").equals(a.phone)) {
                    return fail(FAIL, "原手机号不正确");
                }
                String newPhone = p.get("newPhone");
                if (s.checkSms(newPhone, p.get("verifyCode"), null) == null) {
                    return fail(FAIL, "验证码错误");
                }
                if (s.byPhone(newPhone) != null) {
                    return fail(FAIL, "该手机号已绑定其他账号");
                }
                a.phone = newPhone;
                return ok("修改成功", null);
            }
            case "modifyPassword":
                if (a.password != null && !a.password.equals(p.get("oldPassword"))) {
                    return fail(FAIL, "原密码错误");
                }
                a.password = p.get("password");
                return ok("修改成功", null);
            case "updateUserInfo":
                if (p.get("avatarUrl") != null) {
                    a.portraiturl = p.get("avatarUrl");
                }
                if (p.get("nickName") != null) {
                    a.nickname = p.get("nickName");
                }
                return ok("修改成功", null);
            case "scanQRCode":
            case "verifyQRCodeLogin":
            case "refuseQRCodeLogin": {
                Object[] qr = s.qrLogins.get(p.get("userToken"));
                if (qr == null) {
                    return fail(FAIL, "二维码已失效");
                }
                qr[1] = a.uid;
                if (name.equals("scanQRCode")) {
                    qr[0] = 1;
                    return ok("扫码成功", null);
                } else if (name.equals("refuseQRCodeLogin")) {
                    qr[0] = 3;
                    return ok("已拒绝登录", null);
                }
                qr[0] = 2;
                return fail(21, "授权登录成功");
            }
            case "getTrustDevices": {
                Map<String, Object> devices = new LinkedHashMap<>();
                for (Map.Entry<String, Long> device : a.devices.entrySet()) {
                    devices.put(device.getKey(), map("deviceId", device.getKey(), "lastLoginTime", device.getValue(),
                            "isCurrent", device.getKey().equals(p.get("deviceId")) ? 1 : 0));
                }
                return ok(devices);
            }
            case "deleteTrustDevice":
                if (a.devices.remove(p.get("deviceId")) == null) {
                    return fail(FAIL, "设备不存在");
                }
                return ok("删除成功", null);
            case "checkRisk":
                // A login from more than one device counts as a risk.
                return ok(map("isRisk", a.devices.size() > 1 ? 1 : 0, "deviceNum", a.devices.size()));
            case "requestFaceAuth": {
                String requestId = s.randomHex(16);
                s.faceAuths.put(requestId, 0);
                return ok(map("requestId", requestId, "url", s.url() + "face/" + requestId));
            }
            case "getFaceAuthResult": {
                Integer status = s.faceAuths.get(p.get("requestId"));
                if (status == null) {
                    return fail(FAIL, "认证请求不存在");
                }
                return ok(map("requestId", p.get("requestId"), "status", status));
            }
            case "getNetGateway":
                return ok(map("host", "127.0.0.1", "port", Integer.parseInt(s.url().replaceAll(".*:(\\d+)/$", "$1")), "token", a.token));
            case "getVipInfo":
                return ok(map("vipLevel", a.vipLevel, "ldbit", a.ldbit, "ldscore", a.ldscore));
            case "getLdBit":
                return map("code", OK, "message", "", "data", map("ldbitnum", String.valueOf(a.ldbit),
                        "ldscore", String.valueOf(a.ldscore), "order_status", unpaid(s, a) > 0 ? "1" : "0",
                        "vipdiscount", 100 - a.vipLevel, "ldbitcharge", String.valueOf(a.ldbit)));
            case "getActiveDetails":
                return map("code", OK, "message", "", "data", map("ldbitnum", String.valueOf(a.ldbit),
                        "vipLevel", a.vipLevel, "unpaidOrders", unpaid(s, a)));
            case "getPackageList": {
                List<Object> received = new ArrayList<>();
                for (Map.Entry<Integer, String> entry : a.giftCodes.entrySet()) {
                    received.add(giftBean(s.gifts.get(entry.getKey()), entry.getValue()));
                }
                List<Object> unreceived = new ArrayList<>();
                for (Gift gift : unreceived(s, a)) {
                    unreceived.add(giftBean(gift, ""));
                }
                return map("code", OK, "message", "", "data", map("receivedlist", received, "unreceivedlist", unreceived));
            }
            case "receivePackage":
                return receivePackage(s, p, a);
            case "getMsgList":
                return ok(a.messages);
            case "getNotifyMsg": {
                // The unread messages; they count as read afterwards.
                List<Object> unread = new ArrayList<>();
                for (Map<String, Object> message : a.messages) {
                    if ((Integer) message.get("isRead") == 0) {
                        unread.add(new LinkedHashMap<>(message));
                        message.put("isRead", 1);
                    }
                }
                return ok(unread);
            }
            case "getMyCoupon":
                return ok(map("list", coupons(s, a), "count", coupons(s, a).size()));
            case "getNotifyCoupon": {
                List<Object> fresh = new ArrayList<>();
                for (Map<String, Object> coupon : coupons(s, a)) {
                    if ((Integer) coupon.get("isRead") == 0) {
                        fresh.add(new LinkedHashMap<>(coupon));
                        coupon.put("isRead", 1);
                    }
                }
                return ok(map("list", fresh, "count", fresh.size()));
            }
            case "getBirthday": {
                Calendar birth = SdkServer.birthOf(a.cardID);
                if (birth == null) {
                    return fail(FAIL, "未实名认证");
                }
                Calendar today = Calendar.getInstance();
                boolean isBirthday = birth.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                        && birth.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
                return ok(map("birthday", String.format("%02d-%02d", birth.get(Calendar.MONTH) + 1, birth.get(Calendar.DAY_OF_MONTH)),
                        "isBirthday", isBirthday ? 1 : 0));
            }
            default:
                return fail(404, "未知接口: " + name);
        }
    }

    private static Object generateUsername(SdkServer s, Map<String, String> p) {
        // More than five names for one device gives 44.
        String deviceId = String.valueOf(p.get("deviceId"));
        int count = s.generatedNames.getOrDefault(deviceId, 0);
        if (count >= 5) {
            return fail(44, "生成用户名过于频繁，请稍后再试");
        }
        s.generatedNames.put(deviceId, count + 1);
        return ok(s.freeName());
    }

    private static Object bindPhone(SdkServer s, Map<String, String> p) {
        // Sent with the uid alone (it also follows a registration, before any login).
        Account a = s.accounts.get(p.get("uid"));
        if (a == null) {
            return fail(FAIL, "账号不存在");
        }
        String phone = p.get("phone");
        if (s.checkSms(phone, p.get("verifyCode"), null) == null) {
            return fail(FAIL, "验证码错误");
        }
        Account owner = s.byPhone(phone);
        if (owner != null && owner != a) {
            return fail(FAIL, "该手机号已绑定其他账号");
        }
        a.phone = phone;
        return ok("绑定成功", null);
    }

    private static Object verifyIdCard(SdkServer s, Map<String, String> p) {
        Account a = s.accounts.get(p.get("uid"));
        if (a == null) {
            return fail(FAIL, "账号不存在");
        }
        String card = p.get("card");
        Calendar birth = card == null || (card.length() != 18 && card.length() != 15) ? null : SdkServer.birthOf(card);
        if (birth == null || empty(p.get("realName"))) {
            return fail(FAIL, "身份证信息有误");
        }
        birth.add(Calendar.YEAR, 18);
        a.isadult = birth.after(Calendar.getInstance()) ? 0 : 1;
        a.cardID = card;
        a.realname = p.get("realName");
        // authstatus 1: verified.
        a.authstatus = 1;
        return map("code", OK, "message", "认证成功", "data", map("isadult", a.isadult, "authstatus", a.authstatus));
    }

    private static Object bespeak(SdkServer s, String name, Map<String, String> p) {
        // Bespeak answers use code 0 for success and 1 otherwise.
        Account a = s.auth(p);
        if (a == null) {
            return map("code", 1, "info", "登录已失效，请重新登录", "list", new ArrayList<>());
        }
        if (name.equals("bespeak")) {
            String id = p.get("id");
            if (empty(id)) {
                return map("code", 1, "info", "预约失败");
            }
            if (!a.bespeaks.contains(id)) {
                a.bespeaks.add(id);
            }
            return map("code", 0, "info", "预约成功");
        }
        return map("code", 0, "info", "", "list", a.bespeaks);
    }

    private static Object gameGift(SdkServer s, Map<String, String> p) {
        List<Object> games = new ArrayList<>();
        List<Object> list = new ArrayList<>();
        for (Gift gift : s.gifts.values()) {
            if (String.valueOf(gift.storeGameId).equals(p.get("storeGameId"))) {
                list.add(giftBean(gift, ""));
            }
        }
        if (!list.isEmpty()) {
            games.add(map("gameid", Integer.parseInt(p.get("storeGameId")), "giftList", list));
        }
        return ok(games);
    }

    private static Map<String, Object> giftBean(Gift gift, String code) {
        return map("id", gift.id, "gameid", gift.storeGameId, "gameName", gift.name, "packageCode", code,
                "packageDesc", gift.desc, "left", gift.left);
    }

    private static List<Gift> unreceived(SdkServer s, Account a) {
        List<Gift> list = new ArrayList<>();
        for (Gift gift : s.gifts.values()) {
            if (!a.giftCodes.containsKey(gift.id)) {
                list.add(gift);
            }
        }
        return list;
    }

    private static Object receivePackage(SdkServer s, Map<String, String> p, Account a) {
        Gift gift;
        try {
            gift = s.gifts.get(Integer.parseInt(p.get("packageId")));
        } catch (NumberFormatException e) {
            gift = null;
        }
        if (gift == null) {
            return fail(FAIL, "礼包不存在");
        }
        if (a.giftCodes.containsKey(gift.id)) {
            List<Object> data = new ArrayList<>();
            data.add(giftBean(gift, a.giftCodes.get(gift.id)));
            return map("code", FAIL, "message", "您已领取过该礼包", "data", data);
        }
        if (gift.left <= 0) {
            return fail(FAIL, "礼包已领完");
        }
        gift.left--;
        String code = "LD" + gift.id + s.randomHex(8).toUpperCase();
        a.giftCodes.put(gift.id, code);
        s.addMessage(a, 4, "礼包领取提醒", "您已领取礼包：" + gift.name);
        List<Object> data = new ArrayList<>();
        data.add(giftBean(gift, code));
        return ok("领取成功", data);
    }

    static List<Map<String, Object>> coupons(SdkServer s, Account a) {
        return s.coupons.computeIfAbsent(a.uid, uid -> new ArrayList<>());
    }

    private static int unpaid(SdkServer s, Account a) {
        int count = 0;
        for (Map<String, String> order : s.orders.values()) {
            if (a.uid.equals(order.get("uid")) && "0".equals(order.get("paid"))) {
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- pay order

    /**
     * Answers {code, msg, data {orderId, url, state}}: state -2 for a bad amount, -4 when the game
     * needs a real name the account lacks, -3 for a minor's order over 50 yuan (the amount is in
     * fen) when the game limits pay, else 0 with the order's pay page. Orders stay unpaid.
     */
    static Object createOrder(SdkServer s, Map<String, String> p, Game game) {
        Account a = s.auth(p);
        if (a == null) {
            return map("code", SdkServer.NOT_LOGGED_IN, "msg", "登录已失效，请重新登录");
        }
        double amount;
        try {
            amount = Double.parseDouble(p.get("amount"));
        } catch (Exception e) {
            amount = 0;
        }
        int state = 0;
        if (amount <= 0) {
            state = -2;
        } else if ((game.isRealAuth == 1 || game.ispaylimit == 1) && a.authstatus == 0) {
            state = -4;
        } else if (game.ispaylimit == 1 && a.isadult == 0 && amount > 5000) {
            state = -3;
        }
        if (state != 0) {
            return map("code", OK, "msg", "", "data", map("orderId", "", "url", "", "state", state));
        }
        String orderId = "LD" + System.currentTimeMillis() + s.nextId();
        Map<String, String> order = new LinkedHashMap<>(p);
        order.put("orderId", orderId);
        order.put("paid", "0");
        s.orders.put(orderId, order);
        return map("code", OK, "msg", "", "data", map("orderId", orderId, "url", s.url() + "pay/" + orderId, "state", 0));
    }

    /** The pay page of an order: it hands the order to the app's pay interface. */
    static Object payPage(SdkServer s, String orderId) {
        Map<String, String> order = s.orders.get(orderId);
        if (order == null) {
            return null;
        }
        String orderInfo = "out_trade_no=" + orderId + "&total_amount=" + order.get("amount") + "&subject=" + order.get("productName");
        return new SdkServer.Html("<html><head><meta charset=\"utf-8\"></head><body>"
                + "<p>订单 " + orderId + "，金额 " + order.get("amount") + "</p>"
                + "<script>var orderInfo = " + s.gson().toJson(orderInfo) + ";</script>"
                + "<button onclick=\"ldsdk.aliPay(orderInfo)\">支付宝支付</button>"
                + "</body></html>");
    }
}
