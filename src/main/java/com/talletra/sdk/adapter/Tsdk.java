/*
 * Binds the BaseSdk lifecycle to LdSdkManger: BaseSdk.initSDK calls getParams before init, so the
 * game id, channels and secret are set before init passes them on. init first asks for user
 * empowerment and ends in initSucc or initFail, which gate later logins; login opens the login
 * view and hands the uid and sign to the platform through getThirdLoginParam. pay, exit and
 * submitExtraData each build a request from platform data and report outcomes through BaseSdk's
 * result helpers or the log.
 */
package com.talletra.sdk.adapter;

import android.util.Log;

import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;
import com.ld.sdk.account.api.VerifyIdCardListener;
import com.xinxin.game.sdk.XXActivityCallbackAdapter;
import com.xinxin.game.sdk.XXPayParams;
import com.xinxin.game.sdk.XXSDK;
import com.xinxin.game.sdk.XXSDKParams;
import com.xinxin.game.sdk.XXUserExtraData;
import com.xinxin.gamesdk.utils.LogUtil;

public class Tsdk extends BaseSdk {
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static Tsdk mInstance;

	private String ld_game_id;
	private String channel_id;
	private String sun_channel_id;
	private String appSecret;
	private String mUid;

	public static Tsdk getInstance() {
		if (mInstance == null) {
			mInstance = new Tsdk();
		}
		return mInstance;
	}

	@Override
	protected void getParams(XXSDKParams params) {
		ld_game_id = params.getString("LD_GAME_ID");
		channel_id = params.getString("CHANNEL_ID");
		sun_channel_id = params.getString("SUN_CHANNEL_ID");
		appSecret = params.getString("AppSecret");
		Log.e("xinxin", "ld_game_id=" + ld_game_id);
		Log.e("xinxin", "channel_id=" + channel_id);
		Log.e("xinxin", "sun_channel_id=" + sun_channel_id);
		// The secret itself is never logged, only whether it is null.
		Log.e("xinxin", "appSecret=" + (appSecret == null ? "null" : "***"));
	}

	@Override
	protected void init() {
		// Ties the floating view and release to the host activity's lifecycle: shown on resume,
		// hidden on pause, released on destroy.
		XXSDK.getInstance().setActivityCallback(new XXActivityCallbackAdapter() {
			@Override
			public void onResume() {
				super.onResume();
				LdSdkManger.getInstance().showFloatView(XXSDK.getInstance().getContext());
			}

			@Override
			public void onPause() {
				super.onPause();
				LdSdkManger.getInstance().hideFlowView(XXSDK.getInstance().getContext());
			}

			@Override
			public void onDestroy() {
				super.onDestroy();
				LdSdkManger.getInstance().DoRelease(XXSDK.getInstance().getContext());
			}

		});
		// Initialization goes on only if the user grants empowerment; a refusal ends the process
		// through System.exit(0) without calling initFail.
		LdSdkManger.getInstance().checkUserEmpower(XXSDK.getInstance().getContext(), null, new UserEmpowerCallback() {
			@Override
			public void callback(boolean empowered) {
				if (empowered) {
					try {
						// When the current context's class is the named activity, initSucc runs
						// without initializing LdSdkManger; any exception while reading the class
						// name falls through to the normal initialization.
						Log.i("xinxin", "init: "+XXSDK.getInstance().getContext().getClass().getName());
						//该Activity下不初始化LD SDK，直接回调初始化成功
						if ("com.tanwan.qj3mb.FirstActivity".equals(XXSDK.getInstance().getContext().getClass().getName())){
							initSucc();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					LdInfo info = new LdInfo();
					info.gameId = ld_game_id;
					info.channel = channel_id;
					info.sunChannel = sun_channel_id;
					info.appSecret = appSecret;
					// The state becomes StateInited only in onSuccess; onFail reports the failure.
					LdSdkManger.getInstance().init(XXSDK.getInstance().getContext(), info, new InitCallBack() {
						@Override
						public void onSuccess() {
							initSucc();
						}

						@Override
						public void onFail(String msg) {
							Log.e("xinxin", "desc=" + msg);
							initFail();
						}
					});


				} else {
					System.exit(0);
				}
			}
		});
	}

	@Override
	protected void login() {
        Log.i("xinxin", "s login sdk");
		LdSdkManger.getInstance().showLoginView(XXSDK.getInstance().getContext(), new LoginCallBack() {
			@Override
			public void loginSuccess(String uid, String timestamp, String sign) {
				// sign is passed as the access token, so the JSON built by getThirdLoginParam
				// carries it under accessToken, access_token and token.
				mUid = uid;
                String result = getThirdLoginParam(uid, sign);
                XXSDK.getInstance().onLoginResult(result);
				// loginSucc moves the state to StateLogined after the result is sent; the identity
				// check that follows only logs its outcome.
				loginSucc();
				//校验防沉迷
				LdSdkManger.getInstance().verifyIdCard(false, new VerifyIdCardListener() {
					@Override
					public void callback(int code, String birthday, boolean isAdult) {
						Log.e("xinxin", "code=" + code + "---birthday=" + birthday + "---isAdult=" + isAdult);
					}
				});
			}

			@Override
			public void loginFail(String msg) {
				// Reports failure with code 5 but leaves the state at StateLogin, which isLogined
				// does not count as logged in.
				XXSDK.getInstance().onResult(5, "login fail");
			}

			@Override
			public void loginLogout() {
				logoutSucc();
			}

			@Override
			public void accountCancellation() {
			}

			@Override
			public void exitGame() {
				System.exit(0);
			}
		});
	}

	@Override
	protected void logout() {
		Log.i("xinxin", "s logout sdk");
		logoutSucc();
	}

	@Override
	protected void exit() {
		Log.i("xinxin", "exit sdk");
		LdSdkManger.getInstance().showExitView(XXSDK.getInstance().getContext(), new ExitCallBack() {
			@Override
			public void onFinish(int code, String desc) {
				Log.e("xinxin", "code=" + code + "---desc=" + desc);
				// Only code 0 releases the SDK, finishes the activity and exits; any other code is
				// just logged.
				if (code == 0) {
					LdSdkManger.getInstance().DoRelease(XXSDK.getInstance().getContext());
					XXSDK.getInstance().getContext().finish();
					System.exit(0);
				}
			}
		});

	}

	@Override
	protected void pay(XXPayParams params) {
		Log.i("xinxin", "params" + params.getOrderID());
		LdPayInfo info = new LdPayInfo();
		info.orderId = params.getOrderID();
		// The price is scaled by 100 and rounded, so 6.0 becomes "600" and 0.99 becomes "99".
		info.amount = String.valueOf(Math.round(params.getPrice() * 100));
		info.productId = "12";
		info.productDesc = params.getProductDesc();
		info.productName = params.getProductName();
		info.roleId = params.getRoleId();
		info.roleName = params.getRoleName();
		info.serverId = params.getServerId();
		info.serverName = params.getServerName();
		LdSdkManger.getInstance().showChargeView(XXSDK.getInstance().getContext(), info, new PayCallback() {
			@Override
			public void paySuccess(String orderId, String amount, String msg) {
				paySucc();
			}

			@Override
			public void payFail(String msg) {
				// Qualified with Tsdk.this because an unqualified payFail inside this callback
				// would call the callback's own method and recurse.
				Tsdk.this.payFail();
			}

			@Override
			public void payCancel() {
				Tsdk.this.payCancel();
			}
		});

	}


	public void submitExtraData(XXUserExtraData xxextraData) {
		// Only data types 2 and 3 are forwarded; any other type is ignored.
		if (xxextraData.getDataType() == 2 || xxextraData.getDataType() == 3) {
			LdGameInfo gameInfo = new LdGameInfo();
			gameInfo.uid = String.valueOf(xxextraData.getUserId());
			gameInfo.serverId = xxextraData.getServerID();
			gameInfo.serverName = xxextraData.getServerName();
			gameInfo.roleId = xxextraData.getRoleID();
			gameInfo.roleName = xxextraData.getRoleName();
			gameInfo.roleType = xxextraData.getProfession();
			gameInfo.level = xxextraData.getRoleLevel();
			gameInfo.money = xxextraData.getBalance();
			gameInfo.partyName = xxextraData.getGuildName();
			gameInfo.vipLevel = xxextraData.getVip();
			gameInfo.powerNum = (int) xxextraData.getPower();
			// Uses the activity field, taken from XXSDK when BaseSdk was constructed, whereas the
			// other calls read getContext() anew.
			LdSdkManger.getInstance().enterGame(activity, gameInfo, new EntryCallback() {
				@Override
				public void callback(int code, String msg) {
					String result = "登录角色, code(" + code + ") desc:" + msg;
					LogUtil.i(result);
				}
			});
		}
	}


}
