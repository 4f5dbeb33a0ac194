/*
 * Builds each account request's parameters and result type, then hands the request to ApiService
 * with the sign in a header, so every answer reaches its callback on the main thread, or null on
 * failure. Results are decoded either as a bare class or, through response, as ApiResponse
 * wrapping the given data type. Login alone runs its own job: on the captcha code it shows the
 * challenge on the main thread and blocks its worker until AccountMgr's flags report an answer. It
 * then resends once with that answer.
 */
package com.ld.sdk.account.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.ld.sdk.account.api.result.ApiResponse;
import com.ld.sdk.account.api.result.BubbleBean;
import com.ld.sdk.account.api.result.CheckRiskBean;
import com.ld.sdk.account.api.result.CheckThirdAccountBean;
import com.ld.sdk.account.api.result.GetFaceAuthResultBean;
import com.ld.sdk.account.api.result.InitResult;
import com.ld.sdk.account.api.result.LoginResultInfo;
import com.ld.sdk.account.api.result.RequestFaceAuthBean;
import com.ld.sdk.account.api.result.ServerSidResult;
import com.ld.sdk.account.api.result.TrustDeviceBean;
import com.ld.sdk.account.api.result.UserResultInfo;
import com.ld.sdk.account.api.result.VerifyCardIdResultInfo;
import com.ld.sdk.account.bean.ManMachineVerifyBean;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.GameInfo;
import com.ld.sdk.account.entry.info.LoginInfo;
import com.ld.sdk.account.listener.RequestCallback;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The account requests; they go through ApiService with the sign in the header.
 */
public class ApiManager {
    /**
     * The server's answer to a login that must first pass the captcha.
     */
    static final int CODE_CAPTCHA = 1005;
    /**
     * Created lazily under the class lock; gson is used only to turn GameInfo into a single field.
     */
    private static ApiManager instance;
    private final Gson gson = new Gson();

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * Fetched on each call with AccountMgr's current context; ApiService keeps its earlier context
     * when that one is null.
     */
    private ApiService service() {
        return ApiService.getInstance(AccountMgr.getInstance().getContext());
    }

    /**
     * Every request here sends the sign in a header and uses its name as the cancel tag, so
     * ApiService.cancelRequest(name) drops every running answer of that name.
     */
    private void post(String name, Map<String, String> params, Type type, RequestCallback callback) {
        service().post(name, params, type, true, callback);
    }

    /**
     * Names and values must alternate; a null value stays in the map and is later left out of the
     * signed text.
     */
    private static Map<String, String> params(String... namesAndValues) {
        return ApiService.params(namesAndValues);
    }

    /**
     * Builds ApiResponse<data> as a Gson type; e.g. response(InitResult.class) decodes the
     * envelope with an InitResult inside.
     */
    private static Type response(Type data) {
        return TypeToken.getParameterized(ApiResponse.class, data).getType();
    }

    /**
     * The sign of a JSON object's fields, as every request is signed.
     */
    public String getSignHeader(String data) {
        // Unlike send, this adds no common fields such as gameId or timestamp; only the object's
        // own fields are signed.
        Map<String, String> params = params();
        // getAsJsonObject throws when the text is not a JSON object.
        for (Map.Entry<String, JsonElement> field : JsonParser.parseString(data).getAsJsonObject().entrySet()) {
            JsonElement value = field.getValue();
            // each field as its text in the JSON: a number as it was written, not as a double
            params.put(field.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return service().getSignBody(ApiService.canonical(params));
    }

    public void requestServerSid(RequestCallback callback) {
        post("requestServerSid", params(), response(ServerSidResult.class), callback);
    }

    public void initSdk(RequestCallback callback) {
        post("initSdk", params(), response(InitResult.class), callback);
    }

    /**
     * When the server asks for the captcha, AccountMgr.manMachine shows it and this waits for the
     * answer: a submit sends the login again with it, a cancel ends the login with the server's
     * message; a refused answer ends it too.
     */
    public void login(final LoginInfo info, RequestCallback callback) {
        // canonical drops any null field from the signed text; the map is mutable so the captcha
        // answer can be added to it later.
        final Map<String, String> params = params("loginmode", info.loginmode, "username", info.username,
                "password", info.password, "phone", info.phone, "auth", info.auth, "appid", info.appid,
                "nickname", info.nickname, "portraiturl", info.portraiturl, "outopenid", info.outopenid,
                "bindPhone", info.bindPhone, "bindPhoneAuth", info.bindPhoneAuth);
        final ApiService service = service();
        // Runs under the tag "login", so cancelRequest("login") drops the answer even after a
        // captcha round.
        service.run("login", new Callable<LoginResultInfo>() {
            @Override
            public LoginResultInfo call() throws InterruptedException {
                // Runs on the executor thread; body is final so the challenge text can be handed
                // to the main thread.
                final String body = service.send("login", params, true);
                LoginResultInfo result = service.parse(body, LoginResultInfo.class);
                // A failed request (null) or any code other than the captcha one is returned as it
                // is, with no second send.
                if (result == null || result.code != CODE_CAPTCHA) {
                    return result;
                }
                final AccountMgr mgr = AccountMgr.getInstance();
                // Called on this worker before the captcha is posted, so it cannot run after the
                // user's answer.
                mgr.resetSuccessStatus(false);
                // manMachine builds UI, so it is posted to the main looper while this worker goes
                // on waiting.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mgr.manMachine(body, false);
                    }
                });
                // Polls every 100 ms, so this worker stays blocked until the captcha UI sets one
                // of the flags; an interrupt here ends the job with a null result through run's
                // catch.
                while (!mgr.isVerifyInputSuccess && !mgr.isVerifyInputCancel) {
                    Thread.sleep(100);
                }
                // If both flags are set, cancel wins and nothing is resent. The resend rebuilds
                // the common fields, so it goes out with a fresh timestamp and sign.
                if (!mgr.isVerifyInputCancel) {
                    params.put("captchaId", mgr.mCaptchaId);
                    params.put("captchaCode", mgr.mCaptchaCode);
                    result = service.parse(service.send("login", params, true), LoginResultInfo.class);
                }
                // Only data is cleared, so the callback still gets the captcha code and the rest
                // of the answer.
                if (result != null && result.code == CODE_CAPTCHA) {
                    // cancelled or refused: its data is the challenge, not a user
                    result.data = null;
                }
                return result;
            }
        }, callback);
    }

    public void getUserInfo(String uid, String sign, RequestCallback callback) {
        // The caller's own sign field is sent in the body, but because it is named sign it is
        // never part of the signed text.
        post("getUserInfo", params("uid", uid, "sign", sign), UserResultInfo.class, callback);
    }

    public void logout(String uid, String token, RequestCallback callback) {
        post("logout", params("uid", uid, "token", token), ApiResponse.class, callback);
    }

    public void cancelAccount(String uid, String token, RequestCallback callback) {
        post("cancelAccount", params("uid", uid, "token", token), ApiResponse.class, callback);
    }

    public void unbindThirdAccount(String uid, String token, String type, RequestCallback callback) {
        post("unbindThirdAccount", params("uid", uid, "token", token, "type", type), ApiResponse.class, callback);
    }

    public void bindQQ(String uid, String token, String openId, String accessToken, String extraUserInfo, RequestCallback callback) {
        post("bindQQ", params("uid", uid, "token", token, "openId", openId, "accessToken", accessToken, "extraUserInfo", extraUserInfo), ApiResponse.class, callback);
    }

    public void bindWechat(String uid, String token, String userId, String accessToken, RequestCallback callback) {
        post("bindWechat", params("uid", uid, "token", token, "userId", userId, "accessToken", accessToken), ApiResponse.class, callback);
    }

    public void verifySmsCode(String phone, String code, String smsType, RequestCallback callback) {
        post("verifySmsCode", params("phone", phone, "code", code, "smsType", smsType), ApiResponse.class, callback);
    }

    /**
     * Decoded as LoginResultInfo directly, not wrapped by response.
     */
    public void register(AccountInfo info, RequestCallback callback) {
        post("register", params("userName", info.userName, "password", info.password, "confirmNewPwd", info.confirmNewPwd,
                "phone", info.phone, "verifyCode", info.verifyCode), LoginResultInfo.class, callback);
    }

    public void bindPhone(String uid, String phone, String verifyCode, RequestCallback callback) {
        post("bindPhone", params("uid", uid, "phone", phone, "verifyCode", verifyCode), ApiResponse.class, callback);
    }

    public void modifyPhone(String uid, String token, String phone, String newPhone, String verifyCode, RequestCallback callback) {
        post("modifyPhone", params("uid", uid, "token", token, "phone", phone, "newPhone", newPhone, "verifyCode", verifyCode), ApiResponse.class, callback);
    }

    public void sendSmsCode(String phone, String smsType, String uid, RequestCallback callback) {
        post("sendSmsCode", params("phone", phone, "smsType", smsType, "uid", uid), ApiResponse.class, callback);
    }

    public void verifyIdCard(String uid, String card, String realName, RequestCallback callback) {
        post("verifyIdCard", params("uid", uid, "card", card, "realName", realName), VerifyCardIdResultInfo.class, callback);
    }

    public void modifyPassword(String uid, String token, String oldPassword, String password, RequestCallback callback) {
        post("modifyPassword", params("uid", uid, "token", token, "oldPassword", oldPassword, "password", password), ApiResponse.class, callback);
    }

    public void findPassword(String phone, String password, String verifyCode, RequestCallback callback) {
        post("findPassword", params("phone", phone, "password", password, "verifyCode", verifyCode), ApiResponse.class, callback);
    }

    public void updateUserInfo(String avatarUrl, String nickName, String uid, String token, RequestCallback callback) {
        post("updateUserInfo", params("avatarUrl", avatarUrl, "nickName", nickName, "uid", uid, "token", token), ApiResponse.class, callback);
    }

    public void entryGame(String uid, String sign, GameInfo gameInfo, RequestCallback callback) {
        Map<String, String> params = params("uid", uid, "sign", sign);
        // GameInfo goes as one field of JSON text, so the signed text holds that JSON as Gson
        // wrote it.
        params.put("gameInfo", gson.toJson(gameInfo));
        post("entryGame", params, ApiResponse.class, callback);
    }

    public void getLoginQRCode(RequestCallback callback) {
        post("getLoginQRCode", params(), ApiResponse.class, callback);
    }

    public void verifyQRCodeLogin(String uid, String token, String userToken, RequestCallback callback) {
        post("verifyQRCodeLogin", params("uid", uid, "token", token, "userToken", userToken), ApiResponse.class, callback);
    }

    public void refuseQRCodeLogin(String uid, String token, String userToken, RequestCallback callback) {
        post("refuseQRCodeLogin", params("uid", uid, "token", token, "userToken", userToken), ApiResponse.class, callback);
    }

    public void scanQRCode(String uid, String token, String userToken, RequestCallback callback) {
        post("scanQRCode", params("uid", uid, "token", token, "userToken", userToken), ApiResponse.class, callback);
    }

    public void getPlayTime(String uid, RequestCallback callback) {
        // The data is kept as a plain string, not decoded further.
        post("getPlayTime", params("uid", uid), response(String.class), callback);
    }

    public void generateUsername(RequestCallback callback) {
        post("generateUsername", params(), ApiResponse.class, callback);
    }

    public void getTrustDevices(String uid, String token, RequestCallback callback) {
        // The data is a map from string keys to TrustDeviceBean, built as LinkedTreeMap so the
        // keys keep the order they arrive in.
        post("getTrustDevices", params("uid", uid, "token", token),
                response(TypeToken.getParameterized(LinkedTreeMap.class, String.class, TrustDeviceBean.class).getType()), callback);
    }

    public void deleteTrustDevice(String uid, String token, String deviceId, RequestCallback callback) {
        post("deleteTrustDevice", params("uid", uid, "token", token, "deviceId", deviceId), ApiResponse.class, callback);
    }

    public void checkThirdAccount(String type, String openId, String token, RequestCallback callback) {
        post("checkThirdAccount", params("type", type, "openId", openId, "token", token), CheckThirdAccountBean.class, callback);
    }

    public void refreshCaptcha(String captchaId, RequestCallback callback) {
        post("refreshCaptcha", params("captchaId", captchaId), ManMachineVerifyBean.class, callback);
    }

    public void getBubble(String uid, String sign, RequestCallback callback) {
        post("getBubble", params("uid", uid, "sign", sign), response(BubbleBean.class), callback);
    }

    public void checkRisk(String uid, String token, RequestCallback callback) {
        post("checkRisk", params("uid", uid, "token", token), response(CheckRiskBean.class), callback);
    }

    public void requestFaceAuth(String uid, String token, String phone, RequestCallback callback) {
        post("requestFaceAuth", params("uid", uid, "token", token, "phone", phone), response(RequestFaceAuthBean.class), callback);
    }

    public void getFaceAuthResult(String uid, String token, String requestId, RequestCallback callback) {
        post("getFaceAuthResult", params("uid", uid, "token", token, "requestId", requestId), response(GetFaceAuthResultBean.class), callback);
    }
}
