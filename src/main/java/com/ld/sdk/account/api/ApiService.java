/*
 * Every request takes the same path: post or postRaw wraps send in a job, run executes it on a
 * pool thread, and the result comes back through the main-thread handler. send merges the shared
 * game fields, device id, timestamp and server sid with the caller's params, then signs the
 * canonical text. Cancelling works by tag: run records the tag's generation when the job is
 * submitted and drops the answer if cancelRequest has raised it since. The context and game
 * configuration set through getInstance and setGameConfig are shared by every request.
 */
package com.ld.sdk.account.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.changzhi.net.NetGatewayInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ld.sdk.account.api.result.ApiResponse;
import com.ld.sdk.account.api.result.CouponResultInfo;
import com.ld.sdk.account.api.result.DetailsResult;
import com.ld.sdk.account.api.result.GameInfoBean;
import com.ld.sdk.account.api.result.LDQInfoResult;
import com.ld.sdk.account.api.result.LdBitResultInfo;
import com.ld.sdk.account.api.result.PackageResultInfo;
import com.ld.sdk.account.api.result.StrategyBean;
import com.ld.sdk.account.entry.info.AccountMsgInfo;
import com.ld.sdk.account.entry.info.UserBirthdayInfo;
import com.ld.sdk.account.entry.info.VipInfo;
import com.ld.sdk.account.listener.RequestCallback;
import com.ld.sdk.charge.util.http.HttpClient;
import com.ld.sdk.charge.util.http.HttpRequest;
import com.ld.sdk.charge.util.http.HttpResponse;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's requests: each a signed form POST to "api/" + its name on the configured server, run
 * off the main thread, parsed by Gson, answered on the main thread (null when it fails).
 */
public class ApiService {
    private static ApiService instance;
    /**
     * A cached pool starts a new thread when none is idle, so a login blocked on its captcha does
     * not hold up other requests.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts cancels per tag, and a tag never cancelled reads as generation 0; it is touched only
     * in synchronized methods, from both worker and main threads.
     */
    private final Map<String, Integer> tagGenerations = new HashMap<>();
    private final Gson gson = new Gson();
    private Context context;
    /**
     * These hold empty strings until setGameConfig runs; they are sent with every request, and
     * appSecret is part of every sign.
     */
    private String gameId = "";
    private String channel = "";
    private String sunChannel = "";
    private String appSecret = "";
    private boolean isNewHot;

    /**
     * Only the application context is stored, so an Activity passed in is not retained; a null
     * context keeps whichever one was stored before.
     */
    public static synchronized ApiService getInstance(Context context) {
        if (instance == null) {
            instance = new ApiService();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void setGameConfig(String gameId, String channel, String sunChannel, String appSecret, boolean isNewHot) {
        this.gameId = gameId;
        this.channel = channel;
        this.sunChannel = sunChannel;
        this.appSecret = appSecret;
        this.isNewHot = isNewHot;
    }

    /**
     * Answers of the requests with this tag that are still running are dropped.
     */
    public synchronized void cancelRequest(String tag) {
        Integer generation = tagGenerations.get(tag);
        // E.g. the first cancel of "login" sets 1 and the next sets 2; a request submitted earlier
        // holds an older number and its answer is dropped.
        tagGenerations.put(tag, generation == null ? 1 : generation + 1);
    }

    private synchronized int generation(String tag) {
        Integer generation = tagGenerations.get(tag);
        return generation == null ? 0 : generation;
    }

    /**
     * MD5 of the data and the app secret, lower-case hex.
     */
    public String getSignBody(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((data + appSecret).getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest as positive, and %032x pads leading zeros,
            // so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text that is signed: the params but "sign", sorted by name, as k=v joined by &.
     */
    static String canonical(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts names in String order, so "B" comes before "a"; e.g. {b=2, a=1, sign=x,
        // c=null} gives "a=1&b=2". Values are not URL-escaped.
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (param.getValue() == null || param.getKey().equals("sign")) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(param.getKey()).append('=').append(param.getValue());
        }
        return text.toString();
    }

    static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        // The count must be even, read as name, value pairs; a later duplicate name replaces the
        // earlier one.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Sends at once on the calling thread; the sign goes in the header or in the body. Returns
     * the answer's text, or null.
     */
    String send(String name, Map<String, String> params, boolean signInHeader) {
        // The common fields go in first so that putAll lets the caller override them; e.g.
        // reportFunnel's own gameId replaces the configured one.
        Map<String, String> all = params(
                "gameId", gameId, "channel", channel, "sunChannel", sunChannel,
                "deviceId", DeviceUtil.getDeviceId(context), "timestamp", String.valueOf(System.currentTimeMillis()),
                "serverSid", AccountMgr.getInstance().getServerSid());
        all.putAll(params);
        String baseUrl = ApiConfig.getInstance().getBaseUrl();
        // With no server configured, nothing is sent and callers see the same null as a failed
        // call.
        if (baseUrl == null) {
            return null;
        }
        HttpRequest request = new HttpRequest(baseUrl + "api/" + name);
        // Signed before "sign" is added, and canonical skips that name anyway, so a caller's own
        // sign field is never signed.
        String sign = getSignBody(canonical(all));
        if (signInHeader) {
            request.setSignHeader(sign);
        } else {
            all.put("sign", sign);
        }
        request.setParams(all);
        HttpResponse response = HttpClient.execute(request);
        // Any status other than 200, or no response at all, counts as failure.
        return response == null || response.getCode() != 200 ? null : response.getBody();
    }

    <T> T parse(String body, Type type) {
        try {
            // A null body from a failed send gives null without calling Gson; malformed JSON is
            // printed and also gives null.
            return body == null ? null : gson.<T>fromJson(body, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the job off the main thread and hands its result to the callback on the main thread,
     * unless the tag was cancelled meanwhile.
     */
    <T> void run(final String tag, final Callable<T> job, final RequestCallback<T> callback) {
        // Read on the calling thread when the job is submitted, so a cancel issued after this call
        // drops the answer.
        final int generation = generation(tag);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    // An exception from the job is printed and reported as a null result instead
                    // of being lost.
                    result = job.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final T answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compared again on the main thread just before delivery, so a cancel made
                        // up to that moment still wins; with a null callback the job runs only for
                        // its effect.
                        if (generation == generation(tag) && callback != null) {
                            callback.callback(answer);
                        }
                    }
                });
            }
        });
    }

    /**
     * The raw RequestCallback leaves the result type to type; e.g. response(VipInfo.class) makes
     * Gson build an ApiResponse<VipInfo>.
     */
    void post(final String name, final Map<String, String> params, final Type type, final boolean signInHeader, RequestCallback callback) {
        run(name, new Callable<Object>() {
            @Override
            public Object call() {
                return parse(send(name, params, signInHeader), type);
            }
        }, callback);
    }

    private void postRaw(final String name, final Map<String, String> params, final StringCallback callback) {
        run(name, new Callable<String>() {
            @Override
            public String call() {
                String body = send(name, params, false);
                // A failed send reaches the StringCallback as "" rather than null; a cancelled one
                // never reaches it.
                return body == null ? "" : body;
            }
        }, new RequestCallback<String>() {
            @Override
            public void callback(String result) {
                callback.onResult(result);
            }
        });
    }

    private static Type response(Type data) {
        return TypeToken.getParameterized(ApiResponse.class, data).getType();
    }

    private static Type listOf(Type item) {
        return TypeToken.getParameterized(List.class, item).getType();
    }

    public void getNetGateway(String uid, String token, RequestCallback callback) {
        // These requests put the sign in the body rather than in a header.
        post("getNetGateway", params("uid", uid, "token", token), response(NetGatewayInfo.class), false, callback);
    }

    public void reportEvent(String eventType, String uid, RequestCallback callback) {
        post("reportEvent", params("eventType", eventType, "uid", uid), ApiResponse.class, false, callback);
    }

    public void getVipInfo(String uid, String token, RequestCallback callback) {
        post("getVipInfo", params("uid", uid, "token", token), response(VipInfo.class), false, callback);
    }

    public void getUserBespeak(String uid, String token, StringCallback callback) {
        postRaw("getUserBespeak", params("uid", uid, "token", token), callback);
    }

    public void bespeak(String id, String uid, String token, StringCallback callback) {
        postRaw("bespeak", params("id", id, "uid", uid, "token", token), callback);
    }

    public void getLdBit(String uid, String token, RequestCallback callback) {
        post("getLdBit", params("uid", uid, "token", token), LdBitResultInfo.class, false, callback);
    }

    public void getGameGift(int storeGameId, RequestCallback callback) {
        // storeGameId is sent as decimal text, and the data decodes as a list of GameInfoBean.
        post("getGameGift", params("storeGameId", String.valueOf(storeGameId)), response(listOf(GameInfoBean.class)), false, callback);
    }

    public void getPackageList(String uid, String token, RequestCallback callback) {
        post("getPackageList", params("uid", uid, "token", token), PackageResultInfo.class, false, callback);
    }

    public void receivePackage(String packageId, String code, String packageSrcName, String uid, String token, RequestCallback callback) {
        post("receivePackage", params("packageId", packageId, "code", code, "packageSrcName", packageSrcName, "uid", uid, "token", token),
                response(listOf(PackageResultInfo.DataBean.ReceivedlistBean.class)), false, callback);
    }

    public void getActiveDetails(String uid, String token, RequestCallback callback) {
        post("getActiveDetails", params("uid", uid, "token", token), DetailsResult.class, false, callback);
    }

    public void reportFunnel(String funnelStep, String gameId, String userUid, String storeGameId, StringCallback callback) {
        postRaw("reportFunnel", params("funnelStep", funnelStep, "gameId", gameId, "userUid", userUid, "storeGameId", storeGameId), callback);
    }

    public void getLdqVersionInfo(RequestCallback callback) {
        post("getLdqVersionInfo", params(), LDQInfoResult.class, false, callback);
    }

    public void getMsgList(String uid, String token, RequestCallback callback) {
        post("getMsgList", params("uid", uid, "token", token), response(listOf(AccountMsgInfo.class)), false, callback);
    }

    public void getNotifyMsg(String uid, String token, RequestCallback callback) {
        post("getNotifyMsg", params("uid", uid, "token", token), response(listOf(AccountMsgInfo.class)), false, callback);
    }

    public void getMyCoupon(String uid, String token, RequestCallback callback) {
        post("getMyCoupon", params("uid", uid, "token", token), response(CouponResultInfo.class), false, callback);
    }

    public void getNotifyCoupon(String uid, String token, RequestCallback callback) {
        post("getNotifyCoupon", params("uid", uid, "token", token), response(CouponResultInfo.class), false, callback);
    }

    public void getBirthday(String uid, String token, RequestCallback callback) {
        post("getBirthday", params("uid", uid, "token", token), response(UserBirthdayInfo.class), false, callback);
    }

    public void getStrategyList(String gameId, RequestCallback callback) {
        post("getStrategyList", params("gameId", gameId), response(StrategyBean.class), false, callback);
    }
}
