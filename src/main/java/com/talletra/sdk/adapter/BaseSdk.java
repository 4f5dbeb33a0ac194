package com.talletra.sdk.adapter;

import android.app.Activity;
import android.util.Log;

import com.xinxin.game.sdk.XXPayParams;
import com.xinxin.game.sdk.XXSDK;
import com.xinxin.game.sdk.XXSDKParams;
import com.xinxin.game.sdk.XXSDKTools;
import com.xinxin.gamesdk.base.CommonFunctionUtils;
import com.xinxin.gamesdk.statistics.util.Util;

import org.json.JSONObject;

public abstract class BaseSdk {

    /**
     * isInited, isLogined and isInvokeLogin compare ordinals, so these constants must stay in this
     * order.
     */
    protected enum SDKState {
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined
    }

    private boolean loginAfterInit;  //未初始化时请求过登录，初始化后再登录

    protected SDKState state = SDKState.StateDefault;   //默认初始化状态

    /**
     * Read once at construction. It keeps that activity even if XXSDK's context changes later.
     */
    public Activity activity = XXSDK.getInstance().getContext();

    private void parseSDKParams(XXSDKParams params) {
        Log.i("xinxin", "f get params");
        //获取参数
        getParams(params);
    }

    public void initSDK(XXSDKParams params) {
        parseSDKParams(params);
        Log.i("xinxin", "f init sdk");
        state = SDKState.StateIniting;
        init();
        //初始化前请求过登录
        if (loginAfterInit) {
            // Retries a login that was requested before init. If init() completes asynchronously,
            // the state is still StateIniting here, and initSucc runs the login.
            loginSDK();
        }
    }

    public boolean isInvokeLogin() {
        return state.ordinal() >= SDKState.StateLogin.ordinal();
    }

    public void loginSDK() {
        Log.i("xinxin", "f login sdk");
        // Before init, the login is deferred through loginAfterInit; an init under way is not
        // started again. With no network, the call does nothing and sends no result.
        if (!isInited()) {
            loginAfterInit = true;
            if (state != SDKState.StateIniting) {
                state = SDKState.StateIniting;
                init();
            }
            //未初始化
        } else if (XXSDKTools.isNetworkAvailable(XXSDK.getInstance().getContext())) {
            state = SDKState.StateLogin;
            login();
        }
    }

    public void logoutSDK() {
        Log.i("xinxin", "f logout sdk");
        logout();
    }

    public void paySDK(XXPayParams params) {
        Log.i("xinxin", "f pay sdk");
        pay(params);
    }

    //子类实现
    protected abstract void getParams(XXSDKParams params);

    protected abstract void init();

    protected abstract void login();

    protected abstract void logout();

    protected abstract void exit();

    protected abstract void pay(XXPayParams params);

    private boolean isInited() {
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    public boolean isLogined() {
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    //发送回调给平台
    protected void logoutSucc() {
        XXSDK.getInstance().onResult(8, "logout success");
    }

    /**
     * Only this sets StateInited, which loginSDK needs before it calls login(). A login asked for
     * during init runs now.
     */
    protected void initSucc() {
        state = SDKState.StateInited;
        XXSDK.getInstance().onResult(1, "init success");

        Log.i("xinxin", "init success");
        if (loginAfterInit) {
            loginAfterInit = false;
            loginSDK();
        }
    }

    /**
     * A later loginSDK inits again; a login asked for during init fails.
     */
    protected void initFail() {
        state = SDKState.StateDefault;
        XXSDK.getInstance().onResult(2, "init fail");
        if (loginAfterInit) {
            loginAfterInit = false;
            XXSDK.getInstance().onResult(5, "login fail");
        }
    }

    protected void paySucc() {
        XXSDK.getInstance().onResult(10, "pay success");
    }

    protected void payFail() {
        XXSDK.getInstance().onResult(11, "pay fail");
    }

    protected void payCancel() {
        XXSDK.getInstance().onResult(33, "pay cancel");
    }

    protected void loginSucc() {
        state = SDKState.StateLogined;
    }

    protected void exitSucc() {
        XXSDK.getInstance().onResult(34, "exit success");
    }

    /**
     * 组装登陆后的SDK返回参数
     *
     * @param openid      SDK登录后返回的openid
     * @param accessToken SDK登录后返回的accessToken
     * @return 登陆后返回的json串
     */
    protected String getThirdLoginParam(String openid, String accessToken) {
        // The same id and token are written under several key names, so readers expecting any of
        // these names find a value.
        JSONObject ext = new JSONObject();


        // If a put throws, the keys added before it are still returned in the JSON.
        try {
            ext.put("userID", openid);
            ext.put("accessToken", accessToken);

            ext.put("openid", openid);
            ext.put("access_token", accessToken);
            ext.put("token", accessToken);

            ext.put("uuid", Util.getDeviceParams(XXSDK.getInstance().getContext()));
            ext.put("agent_id", CommonFunctionUtils.getAgentId(XXSDK.getInstance().getContext()));
            ext.put("site_id", CommonFunctionUtils.getSiteId(XXSDK.getInstance().getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext.toString();
    }
}
