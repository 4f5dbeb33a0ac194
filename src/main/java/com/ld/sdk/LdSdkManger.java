/*
 * Sits between the game and both AccountMgr and the SDK's dialogs. Each entry point records the
 * activity it gets, opens a dialog, window or page, and turns the SDK's numeric codes into the
 * game's callbacks. The singleton keeps state between calls: the last activity (used when
 * verifyIdCard opens its dialog), the current dialog and login window (closed by closeDialog), the
 * login callback (shared by the window and the exit broadcast) and the float view. enterGame and
 * showChargeView depend on AccountMgr's login state; only enterGame refuses without a login.
 */
package com.ld.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.api.ApiConfig;
import com.ld.sdk.account.api.DeviceUtil;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;
import com.ld.sdk.account.api.VerifyIdCardListener;
import com.ld.sdk.account.entry.info.InitInfo;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.listener.LoginListener;
import com.ld.sdk.account.listener.RequestListener;
import com.ld.sdk.account.ui.dlg.AgreementDialog;
import com.ld.sdk.account.ui.dlg.DownloadCallback;
import com.ld.sdk.account.ui.dlg.ExitCallback;
import com.ld.sdk.account.ui.dlg.ExitTipsDialog;
import com.ld.sdk.account.ui.dlg.VerifyIdCardDialog;
import com.ld.sdk.account.ui.stackview.LoginWindow;
import com.ld.sdk.charge.ChargeActivity;
import com.ld.sdk.charge.order.OrderInfo;

/**
 * The SDK's front for the game: consent, init, the login window, real-name check, exit, role
 * data, pages and the float view. It keeps the last activity it was given for verifyIdCard.
 */
public class LdSdkManger {
    /**
     * This is an eager singleton, so every field below is shared by all callers of getInstance.
     */
    private static final LdSdkManger INSTANCE = new LdSdkManger();
    /** AccountMgr.logoutPage's broadcast; its "code" extra is the exit type. */
    public static final String ACTION_EXIT_LOGIN = "ld_exit_login";

    /**
     * Overwritten by init, showLoginView, showExitView and showFloatView; verifyIdCard opens its
     * dialog on whichever of these ran last, and the field is null if none has.
     */
    private Activity mActivity;
    /** The SDK dialog open now (consent or exit) and the login window, for closeDialog. */
    private Dialog mDialog;
    private LoginWindow mLoginWindow;
    /**
     * Kept after the login window closes, because the exit receiver reports logout, cancellation
     * and exit to it later; a new showLoginView replaces it.
     */
    private LoginCallBack mLoginCallBack;
    private BroadcastReceiver mExitReceiver;
    /**
     * Holds the context the receiver was registered on, which registerExitReceiver compares
     * against so that it registers once per context.
     */
    private Context mReceiverContext;
    private View mFloatView;

    public static LdSdkManger getInstance() {
        return INSTANCE;
    }

    /** Answers true at once when consent is stored, else asks with the consent dialog. */
    public void checkUserEmpower(Context context, String sharingListUrl, UserEmpowerCallback callback) {
        if (UserAccountMgr.getInstance().isEmpowered(context)) {
            callback.callback(true);
            return;
        }
        // Kept in mDialog so closeDialog can dismiss it; the callback goes to the dialog, which
        // answers later.
        mDialog = new AgreementDialog(context, sharingListUrl, callback);
    }

    public void init(Activity activity, LdInfo ldInfo, final InitCallBack callBack) {
        mActivity = activity;
        // Copies LdInfo field by field into InitInfo; isAutoInit is always set true here.
        InitInfo info = new InitInfo();
        info.gameId = ldInfo.gameId;
        info.channel = ldInfo.channel;
        info.sunChannel = ldInfo.sunChannel;
        info.appSecret = ldInfo.appSecret;
        info.isAutoInit = true;
        AccountMgr.getInstance().init(activity, info, new RequestListener() {
            @Override
            public void callback(int code, String desc) {
                // 1000 is AccountMgr's success code; any other code hands its desc to onFail.
                if (code == 1000) {
                    callBack.onSuccess();
                } else {
                    callBack.onFail(desc);
                }
            }
        });
    }

    /**
     * Opens the login window. Its outcome reaches the game: 1000 with a session as loginSuccess,
     * anything else as loginFail. A later logoutPage reaches it through the ld_exit_login broadcast.
     */
    public void showLoginView(Activity activity, LoginCallBack callBack) {
        mActivity = activity;
        mLoginCallBack = callBack;
        // The application context outlives this activity, so the receiver keeps working after the
        // activity that opened the login window is gone.
        registerExitReceiver(activity.getApplicationContext());
        mLoginWindow = new LoginWindow(activity, new LoginListener() {
            @Override
            public void callback(int code, String msg, Session session) {
                // The window has closed itself.
                mLoginWindow = null;
                // Success needs both code 1000 and a session; 1000 without a session is reported
                // as a failure with msg.
                if (code == 1000 && session != null) {
                    // The field is read, not the parameter, so if showLoginView ran again
                    // meanwhile, the newest callback receives this result.
                    mLoginCallBack.loginSuccess(session.sessionId, session.timestamp, session.sign);
                } else {
                    mLoginCallBack.loginFail(msg);
                }
            }
        });
        mLoginWindow.show();
    }

    private void registerExitReceiver(Context app) {
        // An identity comparison: later logins with the same application context keep the existing
        // receiver, so each broadcast is handled once, and only a different context registers
        // another.
        if (mReceiverContext == app) {
            return;
        }
        mReceiverContext = app;
        mExitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mLoginCallBack == null) {
                    return;
                }
                // Exit types of logoutPage: 2 logout (90 arrives as 2), 4 account cancelled,
                // any other exits the game.
                int code = intent.getIntExtra("code", 0);
                if (code == 2) {
                    mLoginCallBack.loginLogout();
                } else if (code == 4) {
                    mLoginCallBack.accountCancellation();
                } else {
                    mLoginCallBack.exitGame();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_EXIT_LOGIN);
        // The exported flag exists from Android 13 (TIRAMISU); RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app, and older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(mExitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(mExitReceiver, filter);
        }
    }

    /**
     * A session with an ID card answers at once (code 1, verified); otherwise the real-name
     * dialog opens on the activity last given to this manager.
     */
    public void verifyIdCard(boolean force, VerifyIdCardListener listener) {
        // Without a login there is no session, so the dialog opens.
        Session session = AccountMgr.getInstance().isLogin() ? AccountMgr.getInstance().getCurSession() : null;
        // An empty card id counts as absent; isAdult is passed from the session as is.
        if (session != null && session.cardId != null && !session.cardId.equals("")) {
            listener.callback(1, getBirthday(session.cardId), session.isAdult);
            return;
        }
        // mActivity is whatever init, showLoginView, showExitView or showFloatView last set, and
        // force goes to the dialog unchanged.
        new VerifyIdCardDialog(mActivity, listener, force);
    }

    /** "yyyy-MM-dd" from an 18-digit ID number, else "". */
    public static String getBirthday(String card) {
        // Only the length is checked before slicing.
        if (card == null || card.length() != 18) {
            return "";
        }
        // Characters 6 to 13 hold the date: for a card whose characters there read 19900215, the
        // result is 1990-02-15.
        return card.substring(6, 10) + "-" + card.substring(10, 12) + "-" + card.substring(12, 14);
    }

    /** onFinish(0) when the user exits, 1 when the dialog is closed any other way. */
    public void showExitView(final Activity activity, final ExitCallBack callBack) {
        mActivity = activity;
        // A one-element array lets the anonymous listeners share a flag: once onExit has set it, a
        // later dismiss does not also report 1.
        final boolean[] exited = {false};
        ExitTipsDialog dialog = new ExitTipsDialog(activity);
        dialog.setExitListener(new ExitCallback() {
            @Override
            public void onExit() {
                exited[0] = true;
                callBack.onFinish(0, "退出游戏");
            }
        });
        dialog.setDownloadListener(new DownloadCallback() {
            @Override
            public void onDownload() {
                // The download page is the server's "download" path, built by getPageUrl.
                openUrl(activity, getPageUrl(activity, "download"));
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!exited[0]) {
                    callBack.onFinish(1, "取消退出");
                }
            }
        });
        // Kept so closeDialog can dismiss it; that dismiss also reaches the dismiss listener and
        // reports 1 unless onExit ran first.
        mDialog = dialog;
        dialog.show();
    }

    /**
     * Opens the pay screen for the logged-in account; the outcome reaches callback when it closes.
     */
    public void showChargeView(Activity activity, LdPayInfo payInfo, PayCallback callback) {
        AccountMgr mgr = AccountMgr.getInstance();
        // Without a login an empty Session stands in, so the order carries a new Session's uid,
        // username and token values and the pay screen still opens.
        Session session = mgr.isLogin() ? mgr.getCurSession() : new Session();
        OrderInfo info = new OrderInfo();
        info.gameId = mgr.getGameId();
        info.channel = mgr.getChannelId();
        info.subChannel = mgr.getSunChannelId();
        info.appSecret = mgr.getAppKey();
        info.uid = session.sessionId;
        info.username = session.userName;
        info.token = session.loginInfo;
        info.deviceId = DeviceUtil.getDeviceId(activity);
        info.gameOrderId = payInfo.orderId;
        // The amount string from LdPayInfo, in fen, is passed through unconverted.
        info.amount = payInfo.amount;
        info.productId = payInfo.productId;
        info.productDesc = payInfo.productDesc;
        info.productName = payInfo.productName;
        info.roleId = payInfo.roleId;
        info.roleName = payInfo.roleName;
        info.serverId = payInfo.serverId;
        info.serverName = payInfo.serverName;
        // The pay server is the SDK's server (ApiConfig).
        info.payHost = ApiConfig.getInstance().getBaseUrl();
        info.payH5Host = info.payHost;
        // An Intent cannot carry the callback, so a static field hands it to ChargeActivity; a
        // second showChargeView replaces it.
        ChargeActivity.payCallback = callback;
        activity.startActivity(OrderInfo.toIntent(info, new Intent(activity, ChargeActivity.class)));
    }

    /** Reports the role; needs a login (else 2002). Success is code 0. */
    public void enterGame(Activity activity, LdGameInfo ldGameInfo, final EntryCallback callback) {
        if (!AccountMgr.getInstance().isLogin()) {
            callback.callback(2002, "用户未登录！");
            return;
        }
        // The login check above means entry_game is only called with a current session.
        AccountMgr.getInstance().entry_game(ldGameInfo, new RequestListener() {
            @Override
            public void callback(int code, String msg) {
                // Codes from entry_game pass through unchanged, and 0 means success.
                callback.callback(code, msg);
            }
        });
    }

    /**
     * Opens a page in the browser: 33 user agreement, 35 privacy policy, 36 the third-party
     * sharing list, whose address is sharingListUrl when given.
     */
    public void jumpPage(Context context, String sharingListUrl, int page) {
        // Page 36 uses sharingListUrl when it is non-null and non-empty. Every other case uses
        // agreement/<page> on the SDK server, for example 35 gives the base address followed by
        // agreement/35.
        String url = page == 36 && sharingListUrl != null && !sharingListUrl.equals("") ? sharingListUrl : getPageUrl(context, "agreement/" + page);
        openUrl(context, url);
    }

    /** A page of the SDK's server: its address (manifest meta-data LD_SDK_SERVER) plus path. */
    public String getPageUrl(Context context, String path) {
        // After init ApiConfig holds the base address; before it, the manifest is read directly,
        // and a missing value leaves just the path.
        String base = ApiConfig.getInstance().getBaseUrl();
        if (base == null) {
            // before init
            base = ApiConfig.readBaseUrl(context);
        }
        // Plain concatenation, so no separator is added between base and path.
        return (base == null ? "" : base) + path;
    }

    private static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Dismisses the tracked consent or exit dialog and the login window, then clears both fields,
     * so a second call does nothing; mDialog is cleared even if it was already hidden.
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        if (mLoginWindow != null) {
            mLoginWindow.dismiss();
            mLoginWindow = null;
        }
    }

    /** Shows the float view on the activity's content, adding it the first time. */
    public void showFloatView(Activity activity) {
        mActivity = activity;
        // A float view made on another activity is removed first, so a fresh one is added to the
        // current activity's content.
        if (mFloatView != null && mFloatView.getContext() != activity) {
            DoRelease(activity);
        }
        if (mFloatView == null) {
            TextView view = new TextView(activity);
            view.setText("LD");
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xCC1E88E5);
            view.setGravity(Gravity.CENTER);
            // This converts 44 dp to pixels; at density 2.0 the view is 88 px square.
            int size = (int) (44 * activity.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, lp);
            mFloatView = view;
        }
        // Runs on every call, so a view hidden by hideFlowView is shown again without being added
        // twice.
        mFloatView.setVisibility(View.VISIBLE);
    }

    public void hideFlowView(Activity activity) {
        // Only hides the view: it stays attached, and showFloatView makes it visible again.
        if (mFloatView != null) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    /** Removes the float view. */
    public void DoRelease(Activity activity) {
        // Removes the view from whatever parent it has and clears the field even when it had none,
        // so the next showFloatView creates a new view.
        if (mFloatView != null && mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
        mFloatView = null;
    }
}
