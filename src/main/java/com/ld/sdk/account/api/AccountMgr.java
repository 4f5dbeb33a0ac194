/*
 * Keeps one shared copy of the SDK's account state and turns caller requests into ApiManager or
 * ApiService calls, mapping server replies onto listener codes such as 1000 for success, 1001 for
 * failure, 1004 for bad input and 2002 or 3000 when init or login is missing. init works out the
 * game and channel ids from InitInfo, manifest meta-data or the package's channel string, then
 * fetches a server sid and only after that requests the init data. A successful login builds
 * mLoginSession, and its sessionId and loginInfo are sent with most later requests. Messages, gift
 * packages, bookings and strategy lists are cached in fields that the async callbacks update and
 * that logout and a change of user partly clear.
 */
package com.ld.sdk.account.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.changzhi.TcpManager;
import com.changzhi.net.NetGatewayInfo;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ld.sdk.account.VerifyManager;
import com.ld.sdk.account.channel.ChannelReader;
import com.ld.sdk.account.api.result.ApiResponse;
import com.ld.sdk.account.api.result.BespeakResult;
import com.ld.sdk.account.api.result.BubbleBean;
import com.ld.sdk.account.api.result.CheckRiskBean;
import com.ld.sdk.account.api.result.CheckThirdAccountBean;
import com.ld.sdk.account.api.result.CouponResultInfo;
import com.ld.sdk.account.api.result.DetailsResult;
import com.ld.sdk.account.api.result.GameInfoBean;
import com.ld.sdk.account.api.result.GetFaceAuthResultBean;
import com.ld.sdk.account.api.result.InitResult;
import com.ld.sdk.account.api.result.LDQInfoResult;
import com.ld.sdk.account.api.result.LdBitResultInfo;
import com.ld.sdk.account.api.result.LoginResultInfo;
import com.ld.sdk.account.api.result.NetGatewayListener;
import com.ld.sdk.account.api.result.PackageResultInfo;
import com.ld.sdk.account.api.result.RequestFaceAuthBean;
import com.ld.sdk.account.api.result.ServerSidResult;
import com.ld.sdk.account.api.result.StrategyBean;
import com.ld.sdk.account.api.result.TrustDeviceBean;
import com.ld.sdk.account.api.result.UserResultInfo;
import com.ld.sdk.account.api.result.VerifyCardIdResultInfo;
import com.ld.sdk.account.bean.ManMachineVerifyBean;
import com.ld.sdk.account.db.UserDataBase;
import com.ld.sdk.account.entry.VerifyCodeType;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.AccountMsgInfo;
import com.ld.sdk.account.entry.info.GameInfo;
import com.ld.sdk.account.entry.info.InitInfo;
import com.ld.sdk.account.entry.info.LoginInfo;
import com.ld.sdk.account.entry.info.PublicUserInfo;
import com.ld.sdk.account.entry.info.QQWXLoginInfo;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.entry.info.UserBirthdayInfo;
import com.ld.sdk.account.entry.info.VipInfo;
import com.ld.sdk.account.imagecompress.oss.callback.OSSProgressCallback;
import com.ld.sdk.account.imagecompress.oss.model.PutObjectRequest;
import com.ld.sdk.account.listener.BirthdayCardListener;
import com.ld.sdk.account.listener.CouponCallback;
import com.ld.sdk.account.listener.GameInfoListener;
import com.ld.sdk.account.listener.LdBitDetailsListener;
import com.ld.sdk.account.listener.LdBitListener;
import com.ld.sdk.account.listener.LoginListener;
import com.ld.sdk.account.listener.MsgListener;
import com.ld.sdk.account.listener.PackageCallback;
import com.ld.sdk.account.listener.PlayTimeListener;
import com.ld.sdk.account.listener.ReceiveGiftCallback;
import com.ld.sdk.account.listener.RequestCallback;
import com.ld.sdk.account.listener.RequestListener;
import com.ld.sdk.account.listener.StrategyListener;
import com.ld.sdk.account.listener.UploadImageListListener;
import com.ld.sdk.account.listener.UploadImageListener;
import com.ld.sdk.account.listener.VerifyActionListener;
import com.ld.sdk.account.listener.VerifyCodeCallback;
import com.ld.sdk.account.listener.VipInfoListener;
import com.ld.sdk.account.utils.ChannelUtil;
import com.ld.sdk.account.utils.Logger;
import com.ld.sdk.account.utils.ProviderUtils;
import com.ld.sdk.account.utils.SpChannelUtil;
import com.ld.sdk.common.tools.pref.UserPreference;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Most public calls need init to have run first, because it sets mContext and the game config that
 * every ApiService.getInstance(mContext) call and the gameId checks depend on.
 */
public class AccountMgr {
    private static final String TAG = "AccountMgr";
    /**
     * Used as the default for Bundle.getInt so that a missing or non-integer meta-data key can be
     * told apart from a real id; a manifest id of -1 is treated as missing.
     */
    private static final int INT_INVALID_VALUE = -1;
    /**
     * Taken from InitInfo.appSecret in init and passed on to ApiService.setGameConfig.
     */
    private String mAppKey;
    /**
     * Starts as an empty string rather than null so the many gameId.equals checks do not throw
     * when called before init.
     */
    private String gameId = "";
    private String channel = "";
    private String sunChannel = "";
    /**
     * Stays null until initSdk succeeds; the getters that read it return false or 0 while it is
     * null.
     */
    private InitResult mInitResult;
    /**
     * Set to true either at once when InitInfo.isAutoInit is on, or later when resultInitData sees
     * a successful reply.
     */
    private boolean isInit = false;
    /**
     * Listeners waiting for the init outcome; initCallback notifies each of them once and then
     * empties the list.
     */
    private List<RequestListener> mInitListeners = new ArrayList<>();
    /**
     * Set by loginResult and kept after logout with isLogin set to false, so the last account's
     * data stays available.
     */
    private Session mLoginSession;
    /**
     * True while an init request is in flight, so that overlapping init calls only queue their
     * listener instead of starting a second request.
     */
    private boolean isLoadInitData = false;
    /**
     * Stored by loginResult for games other than 8888, 58 and 6666; logoutPage sends its exit
     * broadcast only when this is set.
     */
    private LoginListener mLoginListener;
    private Context mContext;
    /**
     * Uid from the last login or registration; a login with a different uid makes loginResult call
     * clearData first.
     */
    private String mUserId;
    //----------------------------------------------
    private List<AccountMsgInfo> msgInfos;   //消息列表
    private List<PackageResultInfo.DataBean.ReceivedlistBean> mReceivedListBeans; //礼包列表
    private List<PackageResultInfo.DataBean.ReceivedlistBean> mGiftListBeans;  //所有的礼包列表

    /**
     * Shared instance created lazily by getInstance.
     */
    private static AccountMgr instance;

    /**
     * Synchronized so that two threads calling it at the same time still get the same instance.
     */
    public static synchronized AccountMgr getInstance() {
        if (instance == null) {
            instance = new AccountMgr();
        }
        return instance;
    }

    /**
     * The constructor is public, so an instance built directly has its own state apart from the
     * one getInstance returns.
     */
    public AccountMgr() {

    }

    /**
     * Logged in means a session exists and its isLogin flag is set; logoutPage clears the flag but
     * keeps the session object.
     */
    public boolean isLogin() {
        return mLoginSession != null && mLoginSession.isLogin;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * True only when the init data has ispaylimit equal to 1; false before init has finished.
     */
    public boolean isPayVerifyCard() {
        return mInitResult != null && mInitResult.ispaylimit == 1;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channel;
    }

    public String getSunChannelId() {
        return sunChannel;
    }

    public InitResult getInitResult() {
        return mInitResult;
    }

    /**
     * Cancels the pending request tagged "login" through ApiService; mContext must already be set
     * by init.
     */
    public void cancelLogin() {
        ApiService.getInstance(mContext).cancelRequest("login");
    }

    /**
     * Returns 0 until init data has arrived, otherwise the server's isRealAuth value.
     */
    public int getRealAuth() {
        int result = 0;
        if (mInitResult != null) {
            result = mInitResult.isRealAuth;
        }
        return result;
    }

    /**
     * 获取用户参数
     *
     * @return String
     */
    public String getUserToken() {
        // Returns the session sign, the same value getSign returns, or an empty string when there
        // is no session or sign.
        if (mLoginSession != null && mLoginSession.sign != null) {
            return mLoginSession.sign;
        }
        return "";
    }

    public String getUserId() {
        // The session id is the uid that loginResult copied from the login reply.
        if (mLoginSession != null && mLoginSession.sessionId != null) {
            return mLoginSession.sessionId;
        }
        return "";
    }

    public String getSign() {
        if (mLoginSession != null && mLoginSession.sign != null) {
            return mLoginSession.sign;
        }
        return "";
    }

    public boolean isShowCoupon() {
        // True only when the init data marks coupons with isCoupon equal to 1.
        return mInitResult != null && mInitResult.isCoupon == 1;
    }

    public boolean isBindPhone() {  //绑定了手机号
        // Counts as bound only when the mobile is non-empty; dealVerifyResult sets it after a
        // phone verify succeeds.
        return mLoginSession != null && mLoginSession.mobile != null && !mLoginSession.mobile.equals("");
    }


    /**
     * Prefers the in-memory session; without one it falls back to the first stored session in
     * UserDataBase without assigning it to mLoginSession, and returns null when none are stored.
     */
    public Session getCurSession() {
        Session session = null;
        if (mLoginSession != null) {
            session = mLoginSession;
        } else {
            Session[] sessions = UserDataBase.getInstance(mContext).getAllSessions();
            if (sessions != null && sessions.length >= 1) {
                session = sessions[0];
            }
        }
        return session;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Copied from InitInfo on each init call, including calls made after init has already
     * finished.
     */
    private boolean isAdServing = false;

    public boolean isAdServing() {
        return isAdServing;
    }

    /**
     * A call before init has finished queues its listener; only the first call without a load in
     * progress reads the ids and starts the sid request, and the others wait for initCallback.
     */
    public void init(Context context, final InitInfo info, final RequestListener listener) {
        // Assigned before the init check, so a repeated init call can still change this flag.
        isAdServing = info.isAdServing;
        // Already initialized: reports 1000 at once with no network request.
        if (isInit()) {
            listener.callback(1000, "初始化成功");
        } else {
            mInitListeners.add(listener);
            if (!isLoadInitData) {
                // An empty secret ends init with 1004 sent to every queued listener, and
                // isLoadInitData stays false so a later call can try again.
                if (info.appSecret == null || info.appSecret.equals("")) {
                    initCallback(1004, "参数错误！");
                    return;
                }
                mAppKey = info.appSecret;
                this.mContext = context;
                // Fetches the database singleton with this context up front; the returned value is
                // not used here.
                UserDataBase.getInstance(context);
                ApiConfig config = ApiConfig.getInstance();
                config.setApiConfig(info);
                // The ids from InitInfo are used only when gameId is non-empty and isAutoInit is
                // on; in every other case they come from manifest meta-data.
                if (info.gameId != null && !info.gameId.equals("") && info.isAutoInit) {
                    gameId = info.gameId;
                    channel = info.channel;
                    sunChannel = info.sunChannel;
                } else {
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        if (packageManager != null) {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                            if (applicationInfo != null) {
                                if (applicationInfo.metaData != null) {
                                    Integer gameID, channelID, sunChannelID;
                                    // Bundle.getInt returns the default when the key is missing or
                                    // holds a non-integer value, so a string-typed id yields -1
                                    // here.
                                    gameID = applicationInfo.metaData.getInt("LD_GAME_ID", INT_INVALID_VALUE);
                                    if (gameID == INT_INVALID_VALUE) {
                                        gameID = applicationInfo.metaData.getInt("GAME_ID", INT_INVALID_VALUE);
                                    }
                                    channelID = applicationInfo.metaData.getInt("CHANNEL_ID", INT_INVALID_VALUE);
                                    sunChannelID = applicationInfo.metaData.getInt("SUN_CHANNEL_ID", INT_INVALID_VALUE);
                                    // If any of the three integer reads failed, all three are read
                                    // again as strings. For example, with LD_GAME_ID stored as an
                                    // integer and CHANNEL_ID as a string, channelID is -1, the
                                    // string read of LD_GAME_ID gives "", and the code falls back
                                    // to GAME_ID; if that is also absent, gameId stays "" and init
                                    // fails with 2000.
                                    if (gameID == INT_INVALID_VALUE || channelID == INT_INVALID_VALUE || sunChannelID == INT_INVALID_VALUE) {
                                        gameId = applicationInfo.metaData.getString("LD_GAME_ID", "");
                                        if (gameId.equals("")) {
                                            gameId = applicationInfo.metaData.getString("GAME_ID", "");
                                        }
                                        channel = applicationInfo.metaData.getString("CHANNEL_ID", "");
                                        sunChannel = applicationInfo.metaData.getString("SUN_CHANNEL_ID", "");
                                    } else {
                                        gameId = String.valueOf(gameID);
                                        channel = String.valueOf(channelID);
                                        sunChannel = String.valueOf(sunChannelID);
                                    }
                                    // All three ids must be non-empty. When metaData itself is
                                    // null, this check is skipped and the ids keep their earlier
                                    // values.
                                    if (gameId.equals("") || channel.equals("") || sunChannel.equals("")) {
                                        initCallback(2000, "游戏渠道配置错误！");
                                        return;

                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        initCallback(2001, "游戏渠道配置异常！");
                        return;
                    }
                }
                try {

                    // 渠道包中的渠道信息（格式：渠道-子渠道）会覆盖上面的配置
                    String tempSpChannel = ChannelUtil.getChannel(context);
                    if (tempSpChannel == null || tempSpChannel.equals("")) {
                        tempSpChannel = SpChannelUtil.getSpChannel(context, context.getPackageName());
                    }
                    try {
                        tempSpChannel = ChannelReader.readChannel(mContext);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (tempSpChannel == null || tempSpChannel.equals("")) {
                        tempSpChannel = ChannelUtil.getChannel(context);
                    }
                    if (tempSpChannel != null && !tempSpChannel.equals("")) {
                        // The value is split on "-": "100-200" gives channel 100 and sub-channel
                        // 200, "1-2-3" uses the first two parts, and "100" or "-200" leaves the
                        // earlier ids as they are.
                        String[] temps = tempSpChannel.split("-");
                        if (temps.length >= 2) {
                            if (temps[0] != null && !temps[0].isEmpty() && temps[1] != null && !temps[1].isEmpty()) {
                                channel = temps[0];
                                sunChannel = temps[1];
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Logger.d(TAG, "gameId:" + gameId);
                Logger.d(TAG, "channelId:" + channel);
                Logger.d(TAG, "sunChannelId:" + sunChannel);

                // 游戏 6666 未配置渠道号时使用默认渠道号
                if ((channel == null || channel.isEmpty()) && gameId.equals("6666")) {
                    channel = "14600";
                }
                if ((sunChannel == null || sunChannel.isEmpty()) && gameId.equals("6666")) {
                    sunChannel = "14601";
                }
                // The final ids go to ApiService before the first request, so the sid and init
                // requests carry them.
                ApiService.getInstance(context).setGameConfig(gameId, channel, sunChannel, info.appSecret, info.isNewHot);
                // With isAutoInit, init counts as done right away, so login and other calls are
                // allowed before the init data has arrived.
                if (info.isAutoInit) {
                    isInit = true;
                }
                // Set before the async sid request, so an init call during the request only queues
                // its listener.
                isLoadInitData = true;
                // 先获取服务端 sid，成功后再加载初始化数据
                requestServerSid(new RequestListener() {
                    @Override
                    public void callback(int code, String desc) {
                        // A failed sid request sends 1001 only to this call's listener and resets
                        // the loading flag so a later init can retry; listeners queued by
                        // overlapping calls get nothing here.
                        if (code != 1000) {
                            Log.d(TAG, "getServerId error : code = " + code + "，desc = " + desc);
                            isLoadInitData = false;
                            listener.callback(1001, desc);
                        } else {
                            // For games that isLdApp matches, initCallback returns without
                            // notifying anyone, so this direct 1000 is the listener's only
                            // callback; initSdk still runs to fill mInitResult.
                            if (isLdApp()) {
                                isLoadInitData = false;
                                listener.callback(1000, desc);

                            }
                            ApiManager.getInstance().initSdk(new RequestCallback() {
                                @Override
                                public void callback(Object result) {
                                    handleResult((ApiResponse<InitResult>) result);
                                }

                                public void handleResult(ApiResponse<InitResult> result) {
                                    resultInitData(result);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears the loading flag first so that any later init call can start again, whatever the
     * result.
     */
    private void resultInitData(ApiResponse<InitResult> result) {
        isLoadInitData = false;
        if (result == null) {
            Log.d(TAG, "initSdk error : result data = null");
            initCallback(1001, "网络异常！");
        } else if (result.isSuccess()) {
            Log.d(TAG, "initSdk success");
            isInit = true;
            // Init data is stored only on success; a failure sends the server's own code to the
            // listeners.
            mInitResult = result.data;
            initCallback(1000, result.message);
        } else {
            Log.d(TAG, "initSdk error : code = " + result.code + "，desc = " + result.message);
            initCallback(result.code, result.message);
        }
    }

    private boolean isLdApp() {
        // The four game ids that skip the listener queue in initCallback and take the early
        // success path in init.
        return gameId.equals("58") || gameId.equals("6666") || gameId.equals("8888") || gameId.equals("8787");
    }

    /**
     * Delivers the same code to every queued listener and then clears the queue, so each listener
     * hears at most once; for isLdApp games the queue is neither notified nor cleared.
     */
    private void initCallback(int code, String desc) {
        if (isLdApp()) {
            return;
        }
        if (mInitListeners != null && mInitListeners.size() > 0) {
            for (RequestListener initListener : mInitListeners) {
                initListener.callback(code, desc);
            }
            mInitListeners.clear();
        }
    }

    /**
     * Needs init; VerifyDesc.checkLogin validates the input and, when it returns false, this
     * method sends nothing further.
     */
    public void login(final LoginInfo loginInfo, final LoginListener listener) {
        if (!isInit()) {
            listener.callback(2002, "用户未初始化！", null);
        } else {
            if (VerifyDesc.checkLogin(loginInfo, listener)) {
                ApiManager.getInstance().login(loginInfo, new RequestCallback() {
                    @Override
                    public void callback(Object result) {
                        handleResult((LoginResultInfo) result);
                    }

                    public void handleResult(LoginResultInfo result) {
                        // When a captcha was submitted through manMachine, the dialog is closed
                        // and the captcha fields are reset before the reply is handled, and a
                        // server reply asking for correct verification is shown as a network error
                        // instead.
                        if (isVerifyInputSuccess) {
                            AccountMgr.getInstance().resetSuccessStatus(true);
                            if (result != null && result.message.equals("请输入正确的验证信息")) {
                                result.message = "网络异常";
                            }
                        }
                        // Login method codes: 1 by default, 2 for phone, 5 for QR code; for auto
                        // login it takes the login_way stored for the saved account with the same
                        // username, or stays 1 if none matches.
                        int loginMethod = 1;
                        if (loginInfo.loginmode.equals("phone")) {
                            loginMethod = 2;
                        } else {
                            if (loginInfo.loginmode.equals("qrcode")) {
                                loginMethod = 5;
                            } else if (loginInfo.loginmode.equals("auto")) {
                                List<PublicUserInfo> userAccountList = AccountFileSystem.getInstance().getUserAccountList(mContext);
                                for (PublicUserInfo userInfo : userAccountList) {
                                    if (userInfo != null && userInfo.username != null && userInfo.username.equals(loginInfo.username)) {
                                        loginMethod = userInfo.login_way;
                                        break;
                                    }
                                }
                            }
                        }
                        getUserInfo(result, loginInfo.username, loginMethod, listener);
                    }
                });
            }
        }

    }

    //保持渠道
    public void modifyChannelId(String channelId, String sunChannelId) {
        channel = channelId;
        sunChannel = sunChannelId;
    }

    /**
     * After a code-200 login, and for games other than 8888 and 8787, fetches the user info to
     * fill ldbit, msglist and viplevel before finishing. A failed fetch still finishes the login
     * with the data from the login reply.
     */
    private void getUserInfo(final LoginResultInfo loginResult, final String username, final int loginMethod, final LoginListener listener) {
        if (loginResult != null && loginResult.code == 200 && !gameId.equals("8888") && !gameId.equals("8787")) {
            ApiManager.getInstance().getUserInfo(loginResult.data.uid, loginResult.data.sign, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((UserResultInfo) result);
                }

                public void handleResult(UserResultInfo result) {
                    if (result != null && result.code == 200) {
                        loginResult.data.ldbit = result.data.ldBit;
                        loginResult.data.msglist = result.data.msgList;
                        loginResult.data.viplevel = result.data.vipLevel;
                    }
                    loginResult(loginResult, username, loginMethod, listener);
                }
            });
        } else {
            loginResult(loginResult, username, loginMethod, listener);
        }
    }

    /**
     * Any login type other than "qq" is treated as WeChat; the openId is sent as both auth and
     * outopenid, and QQ logins send an empty appid.
     */
    public void qqWxLogin(QQWXLoginInfo qqWXLoginInfo, final LoginListener listener) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.auth = qqWXLoginInfo.openId;
        if (qqWXLoginInfo.loginType.equals("qq")) {
            loginInfo.loginmode = "qq";
            loginInfo.appid = "";
        } else {
            loginInfo.appid = qqWXLoginInfo.appId;
            loginInfo.loginmode = "wechat";
        }
        loginInfo.nickname = qqWXLoginInfo.nickName;
        loginInfo.portraiturl = qqWXLoginInfo.portraitUrl;
        loginInfo.outopenid = qqWXLoginInfo.openId;
        if (qqWXLoginInfo.bindPhone != null) {
            loginInfo.bindPhone = qqWXLoginInfo.bindPhone;
            loginInfo.bindPhoneAuth = qqWXLoginInfo.bindPhoneAuth;
        }
        login(loginInfo, listener);
    }

    /**
     * Finishes a login from a JSON reply obtained elsewhere, with an empty username and method 1;
     * a null parse result gives 1001 in loginResult.
     */
    public void setLoginResult(final String loginResult, final LoginListener listener) {
        Gson gson = new Gson();
        final LoginResultInfo resultInfo = gson.fromJson(loginResult, LoginResultInfo.class);
        loginResult(resultInfo, "", 1, listener);
    }

    /**
     * Converts a login reply into mLoginSession and a listener code: 3004 asks for SMS
     * verification, 1006 maps server code 1002, 1000 is success, and any other case is an error
     * code built below.
     */
    public void loginResult(LoginResultInfo loginResult, final String username, final int loginMethod, final LoginListener listener) {
        if (listener != null) {
            if (loginResult == null) {
                listener.callback(1001, "网络错误", null);
            } else {
                // The listener kept here is what logoutPage later checks before sending its exit
                // broadcast.
                if (!gameId.equals("8888") && !gameId.equals("58") && !gameId.equals("6666")) {
                    mLoginListener = listener;
                }
                // Starts from the Session that Session.getSession returns for this username and
                // overwrites its fields from the reply.
                Session session = Session.getSession(mContext, username);
                final LoginResultInfo.DataBean userInfo = loginResult.data;
                // A uid different from the previous one drops the cached messages and received
                // gifts; the first login, when mUserId is still null, clears nothing.
                if (mUserId != null && userInfo != null && userInfo.uid != null && !mUserId.equals(userInfo.uid)) {
                    clearData();
                }
                // Without reply data the session is not replaced, so mLoginSession keeps whatever
                // an earlier login left in it.
                if (userInfo != null) {
                    mUserId = userInfo.uid;
                    session.sessionId = userInfo.uid;
                    session.hasPhone = userInfo.isbindphone == 1;
                    session.sign = userInfo.sign;
                    session.userName = userInfo.username;
                    session.loginInfo = userInfo.token;
                    session.loginWay = loginMethod;
                    session.realName = userInfo.realname;
                    session.timestamp = userInfo.timestamp;
                    session.cardId = userInfo.cardID;
                    session.isAdult = (userInfo.isadult == 1);
                    session.isRegister = (userInfo.isreg == 1);
                    session.firstlogin = (userInfo.firstlogin == 1);
                    try {
                        if (userInfo.nickname != null) {
                            // The nickname arrives URL-encoded and is decoded as UTF-8, so "a+b"
                            // becomes "a b"; if decoding throws, the nickname is left as it was.
                            session.nickName = URLDecoder.decode(userInfo.nickname, "UTF-8");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    session.avatarUrl = userInfo.portraiturl;
                    // Numeric balances are stored as text by string concatenation, so an ldbit of
                    // 0 becomes "0".
                    session.ldbit = "" + userInfo.ldbit;
                    session.mobile = userInfo.phone;
                    session.notice = userInfo.msglist;
                    session.isbindwxqq = userInfo.isbindwxqq;
                    session.gametimes = userInfo.gametimes;
                    session.createTime = userInfo.createTime;
                    session.ldYunVerify = userInfo.ldYunVerify;
                    session.popupsType = loginResult.popupsType;
                    session.deviceId = DeviceUtil.getDeviceId(mContext);
                    // The sid from requestServerSid, which is null if that request never
                    // succeeded.
                    session.sid = mServerSid;
                    session.thirdAccountList = userInfo.thirdAccountList;
                    session.unsetPassword = userInfo.unsetPassword;

                    mLoginSession = session;
                    mLoginSession.vipLevel = "" + userInfo.viplevel;
                }

                // Carries the server message, popup type and title for the failure callbacks
                // below.
                Session errorSession = new Session();
                errorSession.errorMessage = loginResult.message;
                errorSession.errorType = loginResult.popupsType;
                errorSession.errorTitle = loginResult.msgTitle;
                // Code 12 means SMS verification is needed; with no session yet, a blank session
                // with an empty mobile is passed so the caller has a non-null object.
                if (loginResult.code == 12) {
                    if (mLoginSession == null) {
                        Session blankSession = new Session();
                        blankSession.mobile = "";
                        listener.callback(3004, "需要验证手机短信", blankSession);
                    } else {
                        listener.callback(3004, "需要验证手机短信", mLoginSession);
                    }

                } else if (loginResult.code == 1002) {
                    listener.callback(1006, loginResult.message, errorSession);
                } else {
                    // Codes 27 and 31 are rewritten to 200 so they take the success path, but mark
                    // the session to force ID-card verification or to show a notice.
                    if (loginResult.code == 27) {
                        loginResult.code = 200;
                        mLoginSession.isForceVerifyCardId = true;
                    } else if (loginResult.code == 31) {
                        loginResult.code = 200;
                        mLoginSession.isShowNotice = true;
                    }
                    // On success, the session is marked logged in with auto-login on, saved,
                    // broadcast for games 58 and 12345, then bookings, the upload helper and, for
                    // the four listed games, gift packages are loaded before the listener gets
                    // 1000.
                    if (loginResult.code == 200 && mLoginSession != null) {
                        mLoginSession.isLogin = true;
                        mLoginSession.autoLogin = 1;
                        AccountFileSystem.getInstance().syncSaveUserData(mContext, mLoginSession);
                        syncUserInfo(mLoginSession);
                        if (gameId != null && (gameId.equals("58") || gameId.equals("12345"))) {
                            if (mContext != null) {
                                Intent intent = new Intent("com.ld.sdk.USER_LOGIN");
                                intent.setPackage(mContext.getPackageName());
                                mContext.sendBroadcast(intent);
                            }
                        }
                        getUserBespeakInfo(null);
                        OssImageUploader.getInstance().initForUser(mContext, mLoginSession.sessionId);
                        if (gameId.equals("58") || gameId.equals("6666") || gameId.equals("8888") || gameId.equals("8787")) {
                            getPackageData(null);
                        }
                        // A first login is reported as REGISTER; ldDataReport skips a second
                        // REGISTER for the same uid.
                        ldDataReport(session.firstlogin ? "REGISTER" : "LOGIN");
                        listener.callback(1000, loginResult.message, mLoginSession);
                    } else {
                        // For a non-zero code, the server message is used, or a data-parsing error
                        // text if it is empty; for code 0, the default network-error text is kept
                        // unless a message was sent.
                        String errorDesc = "网络异常！";
                        if (loginResult.code != 0) {
                            if (loginResult.message != null && !loginResult.message.equals("")) {
                                errorDesc = loginResult.message;
                            } else {
                                errorDesc = "数据解析异常";
                            }
                        } else {
                            if (loginResult.message != null && !loginResult.message.equals("")) {
                                errorDesc = loginResult.message;
                            }
                        }
                        // Game 58 gets the raw server code and a session carrying the popup type,
                        // creating an empty session if needed.
                        if (gameId.equals("58")) {
                            if (mLoginSession == null) {
                                mLoginSession = new Session();
                            }
                            mLoginSession.popupsType = loginResult.popupsType;
                            listener.callback(loginResult.code, errorDesc, mLoginSession);
                        } else {  //二维码登录时回传原始错误码
                            int errorCode = 1001;
                            if (loginMethod == 5) {
                                errorCode = loginResult.code;
                            }
                            listener.callback(errorCode, errorDesc, errorSession);
                        }
                    }
                }

            }
        }
    }


    /**
     * Only runs when logged in and either init data enables the online gateway or the game is
     * 6666; the listener is called only with a successful gateway result, and otherwise nothing is
     * delivered.
     */
    public void startKeepAlive(final NetGatewayListener listener) {
        if (isLogin() && ((mInitResult != null && mInitResult.isOnlineNet == 1) || gameId.equals("6666"))) {
            ApiService.getInstance(mContext).getNetGateway(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse<NetGatewayInfo>) result);
                }

                public void handleResult(ApiResponse<NetGatewayInfo> result) {
                    if (result != null && result.isSuccess()) {
                        listener.callback(result.data);
                    }
                }
            });
        }
    }

    /**
     * Exit type 2 turns off auto-login and saves the session only if it still has a token; 90 also
     * clears the token, saves, and is then handled as 2; 89 sends no broadcast; 4 is described as
     * account cancellation and other types as leaving the game. Nothing happens when not logged
     * in.
     */
    public void logoutPage(int exitType) {
        boolean isLogin = isLogin();
        try {
            if (isLogin) {
                // The flag is cleared first, but the session object stays in mLoginSession, so
                // getCurSession still returns it.
                mLoginSession.isLogin = false;
                msgInfos = null;
                mReceivedListBeans = null;
                mGiftListBeans = null;
                bespeakList = null;
                // Sends the server logout without waiting, since its reply is ignored.
                loginOut();
                if (gameId != null && (gameId.equals("58") || gameId.equals("12345"))) {
                    if (mContext != null) {
                        Intent intent = new Intent("com.ld.sdk.USER_LOGOUT");
                        intent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(intent);
                    }
                }
                //断开心跳
                TcpManager.getInstance().closeTcp();
                // Drops cached messages and received gifts; gifts and bookings were already set to
                // null above.
                clearData();
                if (exitType == 2) {
                    mLoginSession.autoLogin = 0;
                    if (mLoginSession.loginInfo != null && !mLoginSession.loginInfo.equals("")) {
                        AccountFileSystem.getInstance().syncSaveUserData(mContext, mLoginSession);
                    }
                } else if (exitType == 90) {
                    mLoginSession.autoLogin = 0;
                    mLoginSession.loginInfo = "";
                    AccountFileSystem.getInstance().syncSaveUserData(mContext, mLoginSession);
                    exitType = 2;
                }
                // The exit broadcast goes out only when a login listener was stored, so games
                // 8888, 58 and 6666 get none.
                if (mLoginListener != null && exitType != 89) {
                    String desc = exitType == 4 ?
                            "注销账号" : (exitType == 2 ? "退出登录" : "退出游戏");
                    Intent intent = new Intent();
                    intent.putExtra("code", exitType);
                    intent.putExtra("desc", desc);
                    intent.setPackage(mContext.getPackageName());
                    intent.setAction("ld_exit_login");
                    mContext.sendBroadcast(intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends the session id and token to the server logout; the empty handler means the result has
     * no effect.
     */
    private void loginOut() {
        if (mLoginSession != null) {

            ApiManager.getInstance().logout(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse) result);
                }

                public void handleResult(ApiResponse result) {
                }
            });
        }
    }

    /**
     * Cancels the account on the server; without a session the listener gets 1001 with no request
     * sent.
     */
    public void tovoidUser(final RequestListener listener) {
        if (mLoginSession != null) {
            ApiManager.getInstance().cancelAccount(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse) result);
                }

                public void handleResult(ApiResponse result) {
                    if (checkResult(result, listener)) {
                        listener.callback(1000, result.message);
                    }
                }
            });
        } else {
            listener.callback(1001, "未登录");
        }
    }

    /**
     * Updates only the local bind state; no server call is made.
     */
    public void wenUnBindQQWX(String type) {
        updateBindStatus(type);
    }

    /**
     * isbindwxqq holds the bind state: 1 for WeChat, 2 for QQ and 3 for both, as bindWX and bindQQ
     * set it. Unbinding WeChat turns 3 into 2 and anything else into 0; unbinding QQ turns 3 into
     * 1 and anything else into 0.
     */
    private void updateBindStatus(String type) {
        if (type.equals("WX") || type.equals("wx")) {
            mLoginSession.isbindwxqq = (mLoginSession.isbindwxqq == 3) ? 2 : 0;
        } else if (type.equals("QQ") || type.equals("qq")) {
            mLoginSession.isbindwxqq = (mLoginSession.isbindwxqq == 3) ? 1 : 0;
        }
    }

    /**
     * The local bind state is updated only after the server accepts the unbind.
     */
    public void unBindQQWX(final String type, final RequestListener listener) {
        ApiManager.getInstance().unbindThirdAccount(mLoginSession.sessionId, mLoginSession.loginInfo, type, new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse) result);
            }

            public void handleResult(ApiResponse result) {
                if (checkResult(result, listener)) {
                    updateBindStatus(type);
                    listener.callback(1000, result.message);
                }
            }
        });
    }

    /**
     * On success the QQ bit is added (1 becomes 3, anything else becomes 2), and the listener's
     * text is the new state, such as "3".
     */
    public void bindQQ(final String openId, final String accessToken, final String extraUserInfo, final RequestListener listener) {
        ApiManager.getInstance().bindQQ(mLoginSession.sessionId, mLoginSession.loginInfo, openId, accessToken, extraUserInfo, new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse) result);
            }

            public void handleResult(ApiResponse result) {
                if (checkResult(result, listener)) {
                    // checkResult already needs code 200; if isSuccess is still false, the
                    // listener gets 1000 with the state unchanged.
                    if (result != null && result.isSuccess()) {
                        mLoginSession.isbindwxqq = (mLoginSession.isbindwxqq == 1) ? 3 : 2;
                    }
                    listener.callback(1000, "" + mLoginSession.isbindwxqq);
                }
            }
        });
    }

    /**
     * Adds the WeChat bit: 2 becomes 3 and anything else becomes 1; the new state is sent back as
     * text.
     */
    public void bindWX(String userId, String accessToken, final RequestListener listener) {
        ApiManager.getInstance().bindWechat(mLoginSession.sessionId, mLoginSession.loginInfo, userId, accessToken, new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse) result);
            }

            public void handleResult(ApiResponse result) {
                if (checkResult(result, listener)) {
                    if (result != null && result.isSuccess()) {
                        mLoginSession.isbindwxqq = (mLoginSession.isbindwxqq == 2) ? 3 : 1;
                    }
                    listener.callback(1000, "" + mLoginSession.isbindwxqq);
                }
            }
        });
    }

    /**
     * Checks the SMS code with type "cancel", passing requestId where other callers pass a phone
     * number.
     */
    public void cancelAccountVerify(String requestId, String code, final RequestListener listener) {
        ApiManager.getInstance().verifySmsCode(requestId, code, "cancel", new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse) result);
            }

            public void handleResult(ApiResponse result) {
                if (checkResult(result, listener)) {
                    listener.callback(1000, result.message);
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------------
    private void clearData() {
        msgInfos = null;
        mReceivedListBeans = null;
    }

    //---------------------------------------------------------------------------------------------------

    /**
     * 注册
     */
    public void registerAccount(final AccountInfo accountInfo, final RequestListener listener) {
        if (!isInit) {
            listener.callback(2002, "用户未初始化！");
        } else {
            String errorMsg = VerifyDesc.accountRegister(accountInfo.userName, accountInfo.password, accountInfo.confirmNewPwd);
            if (!errorMsg.equals("")) {
                listener.callback(1004, errorMsg);
            } else {
                ApiManager.getInstance().register(accountInfo, new RequestCallback() {
                    @Override
                    public void callback(Object result) {
                        handleResult((LoginResultInfo) result);
                    }

                    public void handleResult(LoginResultInfo result) {
                        if (result != null && result.code == 200 && result.data != null) {
                            mUserId = result.data.uid;
                            listener.callback(1000, result.message);
                            ldDataReport("REGISTER");
                        } else {
                            // A null reply becomes a network-error message; any other failure
                            // passes the server message with code 1001.
                            listener.callback(1001, result == null ? "网络异常！" : result.message);
                        }
                    }
                });
            }
        }
    }

    /**
     * Uids already reported as REGISTER in this process; the list only grows.
     */
    private List<String> reportUserUid = new ArrayList<>();

    /**
     * REGISTER is reported at most once per uid, and LOGIN every time. For example,
     * registerAccount reports REGISTER for the new uid, so the first login that follows skips it.
     * The result is ignored.
     */
    private void ldDataReport(final String eventType) {
        if (eventType.equals("REGISTER") && reportUserUid.contains(mUserId)) {
            return;
        } else if (eventType.equals("REGISTER")) {
            reportUserUid.add(mUserId);
        }
        ApiService.getInstance(mContext).reportEvent(eventType, mUserId, new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse) result);
            }

            public void handleResult(ApiResponse result) {
            }
        });
    }

    /**
     * 绑定手机号
     */
    public void bindPhone(final AccountInfo accountInfo, final RequestListener listener) {
        // Sends mUserId rather than the session token; on success dealVerifyResult records the
        // phone in the session.
        String errorMsg = VerifyDesc.phoneAndCodeValidation(accountInfo.phone, accountInfo.verifyCode);
        if (!errorMsg.equals("")) {
            listener.callback(1004, errorMsg);
        } else {
            ApiManager.getInstance().bindPhone(mUserId, accountInfo.phone, accountInfo.verifyCode, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse) result);
                }

                public void handleResult(ApiResponse result) {
                    dealVerifyResult(result, accountInfo.phone, listener);
                }
            });
        }
    }

    /**
     * Uses the session id and token, and on success stores the new phone as the session mobile.
     */
    public void modifyPhone(final AccountInfo accountInfo, final RequestListener listener) {
        String errorMsg = VerifyDesc.phoneAndCodeValidation(accountInfo.newPhone, accountInfo.verifyCode);
        if (!errorMsg.equals("")) {
            listener.callback(1004, errorMsg);
        } else {
            ApiManager.getInstance().modifyPhone(mLoginSession.sessionId, mLoginSession.loginInfo, accountInfo.phone, accountInfo.newPhone, accountInfo.verifyCode, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse) result);
                }

                public void handleResult(ApiResponse result) {
                    dealVerifyResult(result, accountInfo.newPhone, listener);
                }
            });
        }
    }

    /**
     * Verifies the SMS code with type "modifyphone"; on success the shared handler records
     * accountInfo.phone as the session mobile and sets hasPhone.
     */
    public void unBindPhone(final AccountInfo accountInfo, final RequestListener listener) {
        if (!isLogin()) {
            listener.callback(2002, "用户未登录！");
        } else {
            String errorMsg = VerifyDesc.phoneAndCodeValidation(accountInfo.phone, accountInfo.verifyCode);
            if (!errorMsg.equals("")) {
                listener.callback(1004, errorMsg);
            } else {
                ApiManager.getInstance().verifySmsCode(accountInfo.phone, accountInfo.verifyCode, "modifyphone", new RequestCallback() {
                    @Override
                    public void callback(Object result) {
                        handleResult((ApiResponse) result);
                    }

                    public void handleResult(final ApiResponse result) {
                        dealVerifyResult(result, accountInfo.phone, listener);
                    }
                });
            }
        }
    }

    /**
     * Updates the session only when one exists; the listener gets 1000 either way once checkResult
     * passes.
     */
    private void dealVerifyResult(ApiResponse result, String phone, RequestListener listener) {
        if (checkResult(result, listener)) {
            if (mLoginSession != null) {
                mLoginSession.hasPhone = true;
                mLoginSession.mobile = phone;
            }
            listener.callback(1000, result.message);
        }
    }

    /**
     * 获取短信验证码
     */
    public void waitCode(String phone, VerifyCodeType type, final RequestListener listener) {
        if (!isInit()) {
            listener.callback(1001, "用户未初始化！");
        } else {
            String errorMsg = VerifyDesc.phoneValidation(phone);
            if (!errorMsg.equals("")) {
                listener.callback(1004, errorMsg);
            } else {
                String smsType = getType(type);
                ApiManager.getInstance().sendSmsCode(phone, smsType, mUserId, new RequestCallback() {
                    @Override
                    public void callback(Object result) {
                        handleResult((ApiResponse) result);
                    }

                    public void handleResult(ApiResponse result) {
                        if (result != null && result.code == 200) {
                            listener.callback(1000, result.message);
                        } else {
                            listener.callback(1001, result == null ? "网络异常！" : result.message);
                        }

                    }
                });
            }
        }

    }

    /**
     * 获取短信验证码
     */
    public void waitCode(String phone, VerifyCodeType type, final VerifyCodeCallback listener) {
        // Same as the other waitCode, but also returns the reply's data as text. Gson reads JSON
        // numbers in an untyped field as Double, so a data value of 60 comes back as "60.0"; any
        // other data type gives "".
        if (!isInit()) {
            listener.callback(1001, "用户未初始化！", "");
        } else {
            String errorMsg = VerifyDesc.phoneValidation(phone);
            if (!errorMsg.equals("")) {
                listener.callback(1004, errorMsg, "");
            } else {
                String smsType = getType(type);
                ApiManager.getInstance().sendSmsCode(phone, smsType, mUserId, new RequestCallback() {
                    @Override
                    public void callback(Object result) {
                        handleResult((ApiResponse) result);
                    }

                    public void handleResult(ApiResponse result) {
                        if (result != null && result.code == 200) {
                            if (result.data instanceof String) {
                                listener.callback(1000, result.message, (String) result.data);
                            } else if (result.data instanceof Double) {
                                listener.callback(1000, result.message, String.valueOf(result.data));
                            } else {
                                listener.callback(1000, result.message, "");
                            }
                        } else {
                            String errorMessage = result == null ? "网络异常！" : result.message;
                            listener.callback(1001, errorMessage, "");
                        }

                    }
                });
            }
        }

    }

    /**
     * Both login verification types map to "login", and any type not listed maps to an empty
     * string.
     */
    private String getType(VerifyCodeType type) {
        String typeStr = "";
        switch (type) {
            case TYPE_FIND_PASSWORD_CODE:
                typeStr = "pwd";
                break;
            case TYPE_RECEIVE_PACKAGE:
                typeStr = "package";
                break;
            case TYPE_BANG_PHONE_CODE:
                typeStr = "bindphone";
                break;
            case TYPE_UNBIND_PHONE_CODE:
                typeStr = "modifyphone";
                break;
            case TYPE_USER_GET_VERIFY_SMS_PHONE:
            case TYPE_USER_GET_PHONE_LOGIN_VERIFY_SMS:
                typeStr = "login";
                break;
            case TYPE_LOGOFF_ACCOUNT:
                typeStr = "cancel";
                break;
            case TYPE_BIND_WECHAT:
                typeStr = "bindwechat";
                break;
            case TYPE_BIND_QQ:
                typeStr = "bindqq";
                break;
            case TYPE_SECOND_VERIFY:
                typeStr = "secondVerify";
                break;
            default:
                break;
        }
        return typeStr;
    }

    /**
     * 验证短信验证码
     */
    public void smsVerify(String phone, String code, VerifyCodeType type, final RequestListener listener) {
        String typeCode = getType(type);
        ApiManager.getInstance().verifySmsCode(phone, code, typeCode, new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse) result);
            }

            public void handleResult(ApiResponse result) {
                if (result != null && result.code == 200) {
                    listener.callback(1000, result.message);
                } else {
                    listener.callback(1001, result == null ? "网络异常！" : result.message);
                }

            }
        });
    }

    /**
     * 识别身份证，完成后以认证状态作为回调码
     */
    public void verifyIdCard(final AccountInfo accountInfo, final RequestListener listener) {
        // Needs a login and a non-empty mUserId, which loginResult sets.
        if (!isLogin() || mUserId == null || mUserId.equals("")) {
            listener.callback(2002, "用户未登录！");
            return;
        }
        String errorMsg = VerifyDesc.verifyIdCard(accountInfo.card, accountInfo.realName);
        if (!errorMsg.equals("")) {
            listener.callback(1004, errorMsg);
        } else {
            ApiManager.getInstance().verifyIdCard(mUserId, accountInfo.card, accountInfo.realName, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((VerifyCardIdResultInfo) result);
                }

                public void handleResult(VerifyCardIdResultInfo result) {
                    if (result != null && result.code == 200) {
                        // The session takes the card, name, adult flag and status only when
                        // isSuccess also holds, while the listener gets the status on every
                        // code-200 reply.
                        if (mLoginSession != null && result.isSuccess()) {
                            mLoginSession.cardId = accountInfo.card;
                            mLoginSession.realName = accountInfo.realName;
                            mLoginSession.isAdult = (result.data.isadult == 1);
                            mLoginSession.authstatus = result.data.authstatus;
                        }
                        listener.callback(result.data.authstatus, result.message);
                    } else {
                        listener.callback(1001, result != null ? result.message : "网络异常！");
                    }

                }
            });
        }
    }

    /**
     * 通过原来密码修改新密码
     */
    public void modifyPwdByOldPwd(final AccountInfo accountInfo, final RequestListener listener) {
        // checkLogin reports missing init or login itself; when password validation fails, this
        // method sends nothing more to the listener.
        if (checkLogin(listener) && VerifyDesc.passwordValidation(mContext, accountInfo.password, accountInfo.confirmNewPwd)) {
            ApiManager.getInstance().modifyPassword(mLoginSession.sessionId, mLoginSession.loginInfo, accountInfo.oldPassword, accountInfo.password, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse) result);
                }

                public void handleResult(ApiResponse result) {
                    modifyPassword(result, listener);
                }
            });
        }
    }

    /**
     * 通过验证码修改密码
     */
    public void findPassword(final AccountInfo accountInfo, final RequestListener listener) {
        // Needs no login: the phone, new password and SMS code are checked together and then sent.
        String errorMsg = VerifyDesc.phoneAndCodePasswordValidation(accountInfo.phone, accountInfo.password, accountInfo.verifyCode);
        if (!errorMsg.equals("")) {
            listener.callback(1004, errorMsg);
        } else {
            ApiManager.getInstance().findPassword(accountInfo.phone, accountInfo.password, accountInfo.verifyCode, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse) result);
                }

                public void handleResult(ApiResponse result) {
                    modifyPassword(result, listener);
                }
            });
        }

    }

    /**
     * Shared success handler for both password paths: 1000 with the server message, or 1001 from
     * checkResult.
     */
    private void modifyPassword(ApiResponse result, RequestListener listener) {
        if (checkResult(result, listener)) {
            listener.callback(1000, result.message);
        }
    }

    /**
     * 上传头像
     */
    public void uploadPortrait(final String url, final RequestListener listener) {
        // Sends the current nickname along with the new avatar URL, since updateUserInfo takes
        // both; the session keeps the old URL until the server accepts.
        if (!isLogin()) {
            listener.callback(3000, "用户未登录！");
        } else {
            ApiManager.getInstance().updateUserInfo(url, mLoginSession.nickName, mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse) result);
                }

                public void handleResult(ApiResponse result) {
                    if (checkResult(result, listener)) {
                        mLoginSession.avatarUrl = url;
                        syncUserInfo(mLoginSession);
                        listener.callback(1000, result.message);
                    }
                }
            });
        }

    }

    /**
     * 修改昵称
     */
    public void updateNickName(final AccountInfo accountInfo, final RequestListener listener) {
        // Sends the current avatar with the new nickname; the session nickname changes only after
        // a code-200 reply.
        if (checkLogin(listener)) {

            if (VerifyDesc.nickNameValidation(mContext, accountInfo.nickName)) {
                ApiManager.getInstance().updateUserInfo(mLoginSession.avatarUrl, accountInfo.nickName, mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                    @Override
                    public void callback(Object result) {
                        handleResult((ApiResponse) result);
                    }

                    public void handleResult(ApiResponse result) {
                        if (checkResult(result, listener)) {
                            mLoginSession.nickName = accountInfo.nickName;
                            syncUserInfo(mLoginSession);
                            listener.callback(1000, result.message);
                        }

                    }
                });
            }
        }
    }

    /**
     * Gives null when not logged in or when the request fails.
     */
    public void getVipInfo(final VipInfoListener listener) {
        if (!isLogin()) {
            listener.callback(null);
        } else {
            ApiService.getInstance(mContext).getVipInfo(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse<VipInfo>) result);
                }

                public void handleResult(ApiResponse<VipInfo> result) {
                    if (listener != null) {
                        VipInfo vipInfo = null;
                        if (result != null && result.isSuccess()) {
                            vipInfo = result.data;
                        }
                        listener.callback(vipInfo);
                    }
                }
            });
        }
    }

    /**
     * Booked ids as strings: replaced by getUserBespeakInfo on a code-0 reply, added to by
     * onBespeak, and set to null at logout.
     */
    private List<String> bespeakList;

    /**
     * Called after each successful login with a null listener; unlike the other calls, this reply
     * counts as success at code 0. It needs a session.
     */
    public void getUserBespeakInfo(final UploadImageListListener listener) {

        ApiService.getInstance(mContext).getUserBespeak(mLoginSession.sessionId, mLoginSession.loginInfo, new StringCallback() {
            @Override
            public void onResult(String requestResult) {
                BespeakResult bespeakResult = BespeakResult.parse(requestResult);
                if (bespeakResult.code == 0) {
                    bespeakList = bespeakResult.list;
                }
                if (listener != null) {
                    listener.callBack(bespeakResult.code, bespeakResult.info, bespeakResult.list);
                }
            }
        });
    }

    public void onBespeak(final String id, final RequestListener listener) {
        ApiService.getInstance(mContext).bespeak(id, mLoginSession.sessionId, mLoginSession.loginInfo, new StringCallback() {
            @Override
            public void onResult(String requestResult) {
                if (listener != null) {
                    // Success is found by looking for the exact text "code":0 in the raw reply, so
                    // a reply written with a space after the colon counts as a failure.
                    boolean isOk = requestResult.contains("\"code\":0");
                    if (isOk) {
                        if (bespeakList == null) {
                            bespeakList = new ArrayList<>();
                        }
                        if (!bespeakList.contains(id)) {
                            bespeakList.add(id);
                        }
                    }
                    // The listener gets 0 for success and 1 for failure, not the 1000 and 1001
                    // used elsewhere.
                    listener.callback(isOk ? 0 : 1, (isOk ? "预约成功" : "预约失败"));
                }
            }
        });
    }

    /**
     * The int id is compared as decimal text against the stored string ids, so 42 matches "42".
     */
    public boolean isBespeak(int id) {
        if (bespeakList != null) {
            for (String bespeakId : bespeakList) {
                if (bespeakId.equals("" + id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 拉取乐币
     */
    public void getLdBitNum(final LdBitListener listener) {
        // When not logged in, the listener is never called.
        if (isLogin()) {
            ApiService.getInstance(mContext).getLdBit(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((LdBitResultInfo) result);
                }

                public void handleResult(LdBitResultInfo result) {
                    if (listener != null) {
                        if (result != null && result.code == 200 && result.data != null) {
                            // Success passes balance, score, order status, VIP discount and charge
                            // fields; failure passes empty strings and a 0 discount.
                            listener.ldBit(1000, result.message, result.data.ldbitnum, result.data.ldscore, result.data.order_status, result.data.vipdiscount, result.data.ldbitcharge);
                        } else {
                            listener.ldBit(1001, result == null ? "网络异常！" : result.message, "", "", "", 0, "");
                        }
                    }
                }
            });
        }

    }

    /**
     * A gameId of 0 means the store game id from the init data; only the first item of the reply
     * is returned, and null is returned when the list is empty or the call fails.
     */
    public void getGiftData(int gameId, final GameInfoListener listener) {
        if (!isInit()) {
            listener.listener(null);
        } else {
            int storeId = 0;
            if (gameId == 0) {
                storeId = mInitResult.ldStoreGameId;
            } else {
                storeId = gameId;
            }
            ApiService.getInstance(mContext).getGameGift(storeId, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse<List<GameInfoBean>>) result);
                }

                public void handleResult(ApiResponse<List<GameInfoBean>> result) {
                    if (result != null && result.isSuccess() && !result.data.isEmpty()) {
                        listener.listener(result.data.get(0));
                    } else {
                        listener.listener(null);
                    }
                }
            });
        }
    }

    /**
     * 获取我的礼包
     */
    public void getMyPackage(PackageCallback listener) {
        // Returns the cached list at once, which is null before getPackageData has succeeded or
        // after clearData.
        listener.callback(mReceivedListBeans);
    }

    public void getNewMyPackage(final PackageCallback listener) {
        // Refreshes first, then returns the received list instead of the gift list that
        // getPackageData passes to its callback.
        getPackageData(new PackageCallback() {
            @Override
            public void callback(List<PackageResultInfo.DataBean.ReceivedlistBean> beans) {
                listener.callback(mReceivedListBeans);
            }
        });
    }

    /**
     * 获取礼包数据
     */
    public void getPackageData(final PackageCallback listener) {
        // The callback gets the list of gifts not yet received, while the received list is stored
        // in mReceivedListBeans; null means not logged in or a failed request.
        if (isLogin()) {
            ApiService.getInstance(mContext).getPackageList(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((PackageResultInfo) result);
                }

                public void handleResult(PackageResultInfo result) {
                    if (result == null) {
                        if (listener != null) {
                            listener.callback(null);
                        }
                    } else {
                        if (result.isSuccess() && result.data.receivedlist != null) {
                            if (mInitResult != null) {
                                // 我的礼包：商店游戏的礼包排最前
                                List<PackageResultInfo.DataBean.ReceivedlistBean> receivedlists = new ArrayList<>();
                                for (PackageResultInfo.DataBean.ReceivedlistBean receivedlistBean : result.data.receivedlist) {
                                    if (receivedlistBean.gameid == mInitResult.ldStoreGameId) {
                                        receivedlists.add(0, receivedlistBean);
                                    } else {
                                        receivedlists.add(receivedlistBean);
                                    }
                                }
                                mReceivedListBeans = receivedlists;
                            } else {
                                // Without init data, the server order is kept as it is.
                                mReceivedListBeans = result.data.receivedlist;
                            }
                        }
                        if (result.isSuccess()) {
                            //礼包列表
                            List<PackageResultInfo.DataBean.ReceivedlistBean> giftList = new ArrayList<>();
                            // A missing list gives an empty list here, not null, so the callback
                            // gets an empty list on success.
                            if (result.data.unreceivedlist != null) {
                                giftList.addAll(result.data.unreceivedlist);
                            }
                            mGiftListBeans = giftList;
                            if (listener != null) {
                                listener.callback(giftList);
                            }
                        } else {
                            if (listener != null) {
                                listener.callback(null);
                            }
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.callback(null);
            }
        }

    }

    public boolean isReceivePackage(int giftId) {
        // Always false when not logged in, even if a cached list remains.
        if (isLogin() && mReceivedListBeans != null) {
            for (PackageResultInfo.DataBean.ReceivedlistBean mReceivedListBean : mReceivedListBeans) {
                if (mReceivedListBean.id == giftId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 添加到我的礼包
     */
    public void addReceivePackage(int id, String gameName, String packageCode, String packageDesc) {
        // Prefers the gift-list bean with the same id that is not already in the received list and
        // moves it to the front; otherwise it builds a small bean from the arguments. Any
        // exception is printed and ignored.
        try {
            if (mReceivedListBeans == null) {
                mReceivedListBeans = new ArrayList<>();
            }
            if (mGiftListBeans != null && mGiftListBeans.size() > 0) {
                for (PackageResultInfo.DataBean.ReceivedlistBean mGiftListBean : mGiftListBeans) {
                    if (mGiftListBean.id == id && !mReceivedListBeans.contains(mGiftListBean)) {
                        mReceivedListBeans.add(0, mGiftListBean);
                        return;
                    }
                }
            }
            PackageResultInfo.DataBean.ReceivedlistBean receivedlistBean = new PackageResultInfo.DataBean.ReceivedlistBean();
            receivedlistBean.id = id;
            receivedlistBean.gameName = gameName;
            receivedlistBean.packageCode = packageCode;
            receivedlistBean.packageDesc = packageDesc;
            mReceivedListBeans.add(0, receivedlistBean);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Adds the bean at the front with no check for an id that is already there.
     */
    public void addReceivePackage(PackageResultInfo.DataBean.ReceivedlistBean receivedlistBean) {
        try {
            if (mReceivedListBeans == null) {
                mReceivedListBeans = new ArrayList<>();
            }
            mReceivedListBeans.add(0, receivedlistBean);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The string id is compared with each int id as decimal text; an empty string means no match
     * or no cached list.
     */
    public String querGiftCode(String giftId) {
        if (mReceivedListBeans != null) {
            for (PackageResultInfo.DataBean.ReceivedlistBean mReceivedListBean : mReceivedListBeans) {
                if (giftId.equals("" + mReceivedListBean.id)) {
                    return mReceivedListBean.packageCode;
                }
            }
        }
        return "";
    }

    /**
     * 领取对应礼包
     */
    public void receivePackageCode(String packageId, String code, String packageSrcName, final ReceiveGiftCallback listener) {
        // Passes the server code through unchanged, uses -2 for a null reply, and takes the gift
        // code from the first returned item.
        ApiService.getInstance(mContext).receivePackage(packageId, code, packageSrcName, mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse<List<PackageResultInfo.DataBean.ReceivedlistBean>>) result);
            }

            public void handleResult(ApiResponse<List<PackageResultInfo.DataBean.ReceivedlistBean>> result) {
                if (result != null) {
                    String packageCode = "";
                    if (result.data != null && result.data.size() > 0) {
                        packageCode = result.data.get(0).packageCode;
                    }
                    listener.callback(result.code, result.message, packageCode);
                } else {
                    listener.callback(-2, "网络错误", "");
                }

            }
        });
    }

    // 等待乐币充值活动详情结果的回调
    private List<LdBitDetailsListener> ldBitDetailsListeners;


    /**
     * Merges calls: the first caller starts the request and later callers only join the list, so
     * every waiting listener gets the same result.
     */
    public void getActiveDetails(final LdBitDetailsListener listener) {
        if (ldBitDetailsListeners == null) {
            ldBitDetailsListeners = new ArrayList<>();
        }
        if (!ldBitDetailsListeners.isEmpty()) {  //正在加载中调用
            ldBitDetailsListeners.add(listener);
        } else {
            ldBitDetailsListeners.add(listener);
            ApiService.getInstance(mContext).getActiveDetails(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((DetailsResult) result);
                }

                public void handleResult(DetailsResult result) {
                    resultDetailsData(result);
                }
            });
        }
    }

    /**
     * The list is cleared after delivery, so the next getActiveDetails starts a new request.
     */
    private void resultDetailsData(DetailsResult result) {
        if (ldBitDetailsListeners != null) {
            for (LdBitDetailsListener mLdBitDetailsListener : ldBitDetailsListeners) {
                if (mLdBitDetailsListener != null) {
                    mLdBitDetailsListener.detailsInfo(result);
                }
            }
            ldBitDetailsListeners.clear();
        }
    }


    /**
     * 进入游戏
     */
    public void entry_game(GameInfo gameInfo, final RequestListener listener) {
        // Sends the session sign rather than the token; on success the listener gets 0, not 1000.
        ApiManager.getInstance().entryGame(mLoginSession.sessionId, mLoginSession.sign, gameInfo, new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse) result);
            }

            public void handleResult(ApiResponse result) {
                if (checkResult(result, listener)) {
                    if (listener != null) {
                        listener.callback(0, result.message);
                    }
                }
            }
        });
    }

    /**
     * The gameId parameter hides the field; the user id and store game id are sent as empty
     * strings when there is no session or init data, and the raw reply text is passed on with code
     * 0.
     */
    public void onFunnel(String funnelStep, String gameId, final RequestListener listener) {
        String userUid = "";
        String storeGameId = "";
        if (mLoginSession != null) {
            userUid = mLoginSession.sessionId;
        }
        if (mInitResult != null) {
            storeGameId = "" + mInitResult.ldStoreGameId;
        }
        ApiService.getInstance(mContext).reportFunnel(funnelStep, gameId, userUid, storeGameId, new StringCallback() {
            @Override
            public void onResult(String result) {
                listener.callback(0, result);
            }
        });
    }

    /**
     * With a null listener it returns false without reporting anything; otherwise it reports 2002
     * for missing init or 3000 for missing login.
     */
    private boolean checkLogin(RequestListener listener) {
        if (listener != null) {
            if (!isInit()) {
                listener.callback(2002, "用户未初始化！");
            } else if (!isLogin()) {
                listener.callback(3000, "用户未登录！");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测返回结果
     */
    private boolean checkResult(ApiResponse result, RequestListener listener) {
        if (result != null && result.code == 200) {
            return true;
        } else {
            if (listener != null) {
                listener.callback(1001, result == null ? "网络异常！" : result.message);
            }
            return false;
        }
    }

    private void syncUserInfo(Session session) {

    }

    //OSS图片上传相关
    public void onArticleImageUpload(String filePath, String index, OSSProgressCallback<PutObjectRequest> progressCallback, final UploadImageListener listener) {
        // The image upload wrappers only forward to OssImageUploader, which loginResult prepares
        // for the user.
        OssImageUploader.getInstance().uploadArticleImage(filePath, index, progressCallback, listener);
    }

    public void onAvatarImageUpload(String filePath, OSSProgressCallback<PutObjectRequest> progressCallback, final UploadImageListener listener) {
        OssImageUploader.getInstance().uploadAvatarImage(filePath, progressCallback, listener);
    }

    public void onAvatarImageListUpload(List<String> imageList, String maxIndex, OSSProgressCallback<PutObjectRequest> progressCallback, final UploadImageListListener listener) {
        // List uploads from here go under the article path with the caller's starting index, while
        // the feedback list below starts at "0".
        OssImageUploader.getInstance().uploadImageList(imageList, maxIndex, "appimg/article/", progressCallback, listener);
    }

    public void onFeedbackImageUpload(String filePath, OSSProgressCallback<PutObjectRequest> progressCallback, final UploadImageListener listener) {
        OssImageUploader.getInstance().uploadFeedbackImage(filePath, progressCallback, listener);
    }

    public void onFeedbackVideoUpload(String filePath, OSSProgressCallback<PutObjectRequest> progressCallback, final UploadImageListener listener) {
        OssImageUploader.getInstance().uploadFeedbackVideo(filePath, progressCallback, listener);
    }

    public void onFeedbackImageUpload(List<String> imageList, OSSProgressCallback<PutObjectRequest> progressCallback, final UploadImageListListener listener) {
        OssImageUploader.getInstance().uploadImageList(imageList, "0", "appimg/feedback/", progressCallback, listener);
    }

    /**
     * 获取乐区版本信息
     */
    public void getLDQVersionInfo(final RequestCallback<LDQInfoResult> callback) {
        // The result is passed on unchanged, including null.
        ApiService.getInstance(mContext).getLdqVersionInfo(new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((LDQInfoResult) result);
            }

            public void handleResult(LDQInfoResult result) {
                callback.callback(result);
            }
        });
    }

//---------------------------------------------------------------------------------------------------

    /**
     * 拉取消息列表
     */
    public void getMsgList(final MsgListener msgListener) {
        // Not initialized or not logged in gives null; with a null listener the request still goes
        // ahead.
        if ((!isInit() || !isLogin()) && msgListener != null){
            msgListener.callback(null);
        } else {
            // A non-empty cached list is returned without a request; an empty or null cache
            // triggers a fetch.
            if (msgInfos != null && msgInfos.size() > 0 && msgListener != null) {
                msgListener.callback(msgInfos);
            } else {
                ApiService.getInstance(mContext).getMsgList(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                    @Override
                    public void callback(Object result) {
                        handleResult((ApiResponse<List<AccountMsgInfo>>) result);
                    }

                    public void handleResult(ApiResponse<List<AccountMsgInfo>> result) {
                        if (result != null && result.isSuccess()) {
                            msgInfos = result.data;
                            if (msgInfos != null && msgInfos.size() > 0) {
                                //删除提醒消息
                                for (AccountMsgInfo msgInfo : msgInfos) {
                                    // Removes only the first message of type 4; the break after
                                    // remove also keeps the for-each loop from going on over a
                                    // list changed under it.
                                    if (msgInfo.msgType == 4) {
                                        msgInfos.remove(msgInfo);
                                        break;
                                    }
                                }
                            }
                            if (msgListener != null) {
                                msgListener.callback(msgInfos);
                            }
                        } else {
                            if (msgListener != null) {
                                msgListener.callback(null);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取通知消息
     */
    public void getNotifyMsg(final MsgListener msgListener) {
        // Not cached, unlike getMsgList: each call sends a new request.
        if (!isLogin()) {
            msgListener.callback(null);
        } else {
            ApiService.getInstance(mContext).getNotifyMsg(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse<List<AccountMsgInfo>>) result);
                }

                public void handleResult(ApiResponse<List<AccountMsgInfo>> result) {
                    if (result != null && result.isSuccess()) {
                        if (msgListener != null) {
                            msgListener.callback(result.data);
                        }
                    } else {
                        if (msgListener != null) {
                            msgListener.callback(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 拉取我的优惠券
     */
    public void getMyCoupon(final CouponCallback couponCallback) {
        // Gives null when not logged in or when the request fails.
        if (!isLogin()) {
            couponCallback.callback(null);
        } else {
            ApiService.getInstance(mContext).getMyCoupon(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse<CouponResultInfo>) result);
                }

                public void handleResult(ApiResponse<CouponResultInfo> result) {
                    if (result != null && result.isSuccess()) {
                        if (couponCallback != null) {
                            couponCallback.callback(result.data);
                        }
                    } else {
                        if (couponCallback != null) {
                            couponCallback.callback(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取礼包,优惠券等通知消息
     */
    public void getNotifyCoupon(final CouponCallback couponCallback) {
        // Gives null when not logged in or when the request fails.
        if (!isLogin()) {
            couponCallback.callback(null);
        } else {
            ApiService.getInstance(mContext).getNotifyCoupon(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse<CouponResultInfo>) result);
                }

                public void handleResult(ApiResponse<CouponResultInfo> result) {
                    if (result != null && result.isSuccess()) {
                        if (couponCallback != null) {
                            couponCallback.callback(result.data);
                        }
                    } else {
                        if (couponCallback != null) {
                            couponCallback.callback(null);
                        }
                    }
                }
            });
        }
    }

    public void getLoginQRCode(final RequestListener listener) {
        ApiManager.getInstance().getLoginQRCode(new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse) result);
            }

            public void handleResult(ApiResponse result) {
                if (result != null && result.isSuccess()) {
                    // On success the reply data is cast to String and passed as the listener's
                    // text.
                    listener.callback(1000, (String) result.data);
                } else {
                    listener.callback(1001, result == null ? "获取二维码失败" : result.message);
                }
            }
        });
    }

    public void loginQRcodeVerify(String userToken, final RequestListener listener) {
        if (!isLogin()) {
            listener.callback(1001, "未登录");
        } else {
            ApiManager.getInstance().verifyQRCodeLogin(mLoginSession.sessionId, mLoginSession.loginInfo, userToken, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse) result);
                }

                public void handleResult(ApiResponse result) {
                    // Confirmation counts as success only for server code 21, not 200.
                    if (result != null && result.code == 21) {
                        listener.callback(1000, result.message);
                    } else {
                        listener.callback(1001, result == null ? "网络异常！" : result.message);
                    }
                }
            });
        }
    }

    public void loginQRcodeRefuse(String userToken, final RequestListener listener) {
        if (!isLogin()) {
            listener.callback(1001, "未登录");
        } else {
            ApiManager.getInstance().refuseQRCodeLogin(mLoginSession.sessionId, mLoginSession.loginInfo, userToken, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse) result);
                }

                public void handleResult(ApiResponse result) {
                    if (checkResult(result, listener)) {
                        listener.callback(1000, result.message);
                    }
                }
            });
        }
    }

    public void loginQRcodeScan(String userToken, final RequestListener listener) {
        if (!isLogin()) {
            listener.callback(1001, "未登录");
        } else {
            ApiManager.getInstance().scanQRCode(mLoginSession.sessionId, mLoginSession.loginInfo, userToken, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse) result);
                }

                public void handleResult(ApiResponse result) {
                    if (checkResult(result, listener)) {
                        listener.callback(1000, result.message);
                    }
                }
            });
        }
    }

    //-----------------------------------------
    public void getBirthday(final BirthdayCardListener birthdayCardListener) {
        // Gives an empty UserBirthdayInfo instead of null when not logged in or the call fails.
        if (!isLogin()) {
            birthdayCardListener.callback(new UserBirthdayInfo());
        } else {
            ApiService.getInstance(mContext).getBirthday(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse<UserBirthdayInfo>) result);
                }

                public void handleResult(ApiResponse<UserBirthdayInfo> result) {
                    if (result != null && result.isSuccess()) {
                        birthdayCardListener.callback(result.data);
                    } else {
                        birthdayCardListener.callback(new UserBirthdayInfo());
                    }
                }
            });
        }
    }

    public void getPlayTime(final PlayTimeListener playTimeResult) {
        if (!isLogin()) {
            playTimeResult.callback(0);
        } else {
            ApiManager.getInstance().getPlayTime(mLoginSession.sessionId, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse<String>) result);
                }

                public void handleResult(ApiResponse<String> result) {
                    try {
                        if (result != null && result.isSuccess()) {
                            // The data text is parsed as an int, so "120" gives 120; text such as
                            // "1.5" throws, the error is printed, and the listener is never
                            // called.
                            playTimeResult.callback(Integer.parseInt(result.data));
                        } else {
                            playTimeResult.callback(0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Codes: 0 with the generated name, 2 for server code 44, and 1 otherwise, including before
     * init.
     */
    public void generateUsername(final RequestListener listener) {
        if (!isInit()) {
            listener.callback(1, "");
        } else {
            ApiManager.getInstance().generateUsername(new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse) result);
                }

                public void handleResult(ApiResponse result) {
                    try {
                        if (result != null && result.isSuccess()) {
                            listener.callback(0, (String) result.data);
                        } else {
                            if (result != null && result.code == 44) {
                                listener.callback(2, result.message);
                            } else {
                                listener.callback(1, result != null ? result.message : "");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    //-----------------------------------------攻略列表--------------------------------------
    private List<StrategyBean.StrategyListBean> strategyListBeans;

    public void getStrategyList(final StrategyListener strategyListener) {
        if (strategyListBeans != null && !strategyListBeans.isEmpty()) {
            strategyListener.callback(strategyListBeans);
        } else {
            ApiService.getInstance(mContext).getStrategyList(gameId, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse<StrategyBean>) result);
                }

                public void handleResult(ApiResponse<StrategyBean> result) {
                    if (result != null && result.isSuccess()) {
                        strategyListBeans = result.data.strategyList;
                        strategyListener.callback(strategyListBeans);
                    } else {
                        strategyListener.callback(null);
                    }
                }
            });
        }
    }

    /**
     * Gives an empty map when not logged in or the call fails; the request uses mUserId.
     */
    public void getTrustDevice(final RequestCallback<LinkedTreeMap<String, TrustDeviceBean>> listener) {
        if (!isLogin()) {
            listener.callback(new LinkedTreeMap<>());
        } else {
            ApiManager.getInstance().getTrustDevices(mUserId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse<LinkedTreeMap<String, TrustDeviceBean>>) result);
                }

                public void handleResult(ApiResponse<LinkedTreeMap<String, TrustDeviceBean>> result) {
                    if (result != null && result.isSuccess()) {
                        listener.callback(result.data);
                    } else {
                        listener.callback(new LinkedTreeMap<String, TrustDeviceBean>());
                    }
                }
            });
        }
    }

    public void delTrustDevice(String deviceId, final RequestListener listener) {
        if (!isLogin()) {
            listener.callback(1001, "未登录");
        } else {
            ApiManager.getInstance().deleteTrustDevice(mUserId, mLoginSession.loginInfo, deviceId, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse) result);
                }

                public void handleResult(ApiResponse result) {
                    if (result != null && result.isSuccess()) {
                        listener.callback(1000, result.message);
                    } else {
                        listener.callback(1001, result != null ? result.message : "网络错误");
                    }
                }
            });
        }
    }

    /**
     * Passes the reply straight through with no login check.
     */
    public void checkThirdAccount(String type, String openId, String token, final RequestCallback<CheckThirdAccountBean> listener) {
        ApiManager.getInstance().checkThirdAccount(type, openId, token, new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((CheckThirdAccountBean) result);
            }

            public void handleResult(CheckThirdAccountBean codeResult) {
                listener.callback(codeResult);
            }
        });
    }

    /**
     * Set by requestServerSid and copied into each session by loginResult; used by getNewDeviceId.
     */
    private String mServerSid;

    public String getServerSid() {
        return mServerSid;
    }

    /**
     * On success the sid is stored in memory and in device preferences under "serverSid", and the
     * listener is told before the sid is also saved through ProviderUtils when the reply asks for
     * it.
     */
    private void requestServerSid(final RequestListener listener) {
        ApiManager.getInstance().requestServerSid(new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse<ServerSidResult>) result);
            }

            public void handleResult(ApiResponse<ServerSidResult> result) {
                if (result != null && result.isSuccess()) {
                    mServerSid = result.data.sid;
                    UserPreference.getDevicePreference().setPrefString(mContext, "serverSid", result.data.sid);
                    listener.callback(1000, result.message);
                    if (result.data.isRequestService) {
                        ProviderUtils.saveServiceSid(mContext, mServerSid);
                    }
                } else {
                    listener.callback(1001, result == null ? "网络异常！" : result.message);
                }
            }
        });
    }

    /**
     * Captcha state: manMachine's listener sets it, and the login handler reads it and resets it
     * through resetSuccessStatus.
     */
    public boolean isVerifyInputSuccess = false;
    public boolean isVerifyInputCancel = false;
    public String mCaptchaId;
    public String mCaptchaCode;

    /**
     * Closes the verify dialog only when isDismiss is true, but always clears the flags and
     * captcha fields.
     */
    public void resetSuccessStatus(boolean isDismiss) {
        if (isDismiss) {
            VerifyManager.getInstance().closeVerify();
        }
        isVerifyInputSuccess = false;
        isVerifyInputCancel = false;
        mCaptchaId = "";
        mCaptchaCode = "";
    }

    public void verifyShowToast(String message) {
        VerifyManager.getInstance().showToast(message);
    }

    /**
     * With isRefresh and a parsed bean, only the open dialog's contents are refreshed; otherwise a
     * new dialog is started whose refresh, submit and cancel actions update the captcha state. A
     * null parse does nothing.
     */
    public void manMachine(String data, boolean isRefresh) {
        ManMachineVerifyBean verifyBean = new Gson().fromJson(data, ManMachineVerifyBean.class);
        if (isRefresh && verifyBean != null) {
            VerifyManager.getInstance().refreshResult(verifyBean.message, verifyBean.data);
        } else {
            if (verifyBean != null) {
                VerifyManager.getInstance().startVerify(mContext, verifyBean, new VerifyActionListener() {
                    @Override
                    public void refresh(String captchaId, int isImg) {
                        refreshCode(captchaId);
                    }

                    @Override
                    public void submit(String captchaId, String code) {
                        isVerifyInputSuccess = true;
                        mCaptchaId = captchaId;
                        mCaptchaCode = code;
                    }

                    @Override
                    public void cancel(String captchaId) {
                        isVerifyInputSuccess = false;
                        isVerifyInputCancel = true;
                    }
                });
            }
        }
    }

    /**
     * A null reply refreshes the dialog with a network-error text and null data; any other reply
     * uses an empty message.
     */
    private void refreshCode(String captchaId) {
        ApiManager.getInstance().refreshCaptcha(captchaId, new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ManMachineVerifyBean) result);
            }

            public void handleResult(ManMachineVerifyBean result) {
                VerifyManager.getInstance().refreshResult(result != null ? "" : "网络错误", result != null ? result.data : null);
            }
        });
    }

    public String getSignBody(String data) {
        // The body signature comes from ApiService, while the header signature below comes from
        // ApiManager.
        return ApiService.getInstance(mContext).getSignBody(data);
    }

    public String getSignHeader(String data) {
        return ApiManager.getInstance().getSignHeader(data);
    }

    /**
     * Joins the device id and the server sid with a comma, so a missing sid gives text such as
     * "abc,null".
     */
    public String getNewDeviceId() {
        return DeviceUtil.getDeviceId(mContext) + "," + mServerSid;
    }

    /**
     * The listener is called only on success and hears nothing on failure.
     */
    public void getBubble(final RequestCallback<BubbleBean> listener) {
        ApiManager.getInstance().getBubble(mLoginSession.sessionId, mLoginSession.sign, new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse<BubbleBean>) result);
            }

            public void handleResult(ApiResponse<BubbleBean> result) {
                if (result != null && result.isSuccess()) {
                    listener.callback(result.data);
                }
            }
        });
    }

    /**
     * Gives null when there is no session; otherwise the raw reply is passed on.
     */
    public void checkRisk(final RequestCallback<ApiResponse<CheckRiskBean>> callback) {
        if (mLoginSession == null) {
            callback.callback(null);
        } else {
            ApiManager.getInstance().checkRisk(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((ApiResponse<CheckRiskBean>) result);
                }

                public void handleResult(ApiResponse<CheckRiskBean> result) {
                    if (callback != null) {
                        callback.callback(result);
                    }
                }
            });
        }
    }

    /**
     * Passes the raw reply, null included, to the callback.
     */
    public void requestFaceAuth(String phone, final RequestCallback<ApiResponse<RequestFaceAuthBean>> callback) {
        ApiManager.getInstance().requestFaceAuth(mLoginSession.sessionId, mLoginSession.loginInfo, phone, new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse<RequestFaceAuthBean>) result);
            }

            public void handleResult(ApiResponse<RequestFaceAuthBean> result) {
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }

    /**
     * Passes the raw reply, null included, to the callback.
     */
    public void getFaceAuthResult(String requestId, final RequestCallback<ApiResponse<GetFaceAuthResultBean>> callback) {
        ApiManager.getInstance().getFaceAuthResult(mLoginSession.sessionId, mLoginSession.loginInfo, requestId, new RequestCallback() {
            @Override
            public void callback(Object result) {
                handleResult((ApiResponse<GetFaceAuthResultBean>) result);
            }

            public void handleResult(ApiResponse<GetFaceAuthResultBean> result) {
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }
}
