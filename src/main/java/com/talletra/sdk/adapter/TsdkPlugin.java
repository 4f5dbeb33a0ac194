/*
 * Thin forwarding layer: each public method passes its arguments straight to the one Tsdk instance
 * taken when the plug-in is built, with no checks of its own, so any required call order is Tsdk's
 * to enforce.
 */
package com.talletra.sdk.adapter;

import com.xinxin.game.sdk.XXPayParams;
import com.xinxin.game.sdk.XXSDKParams;
import com.xinxin.game.sdk.XXUserExtraData;

/**
 * The plug-in's start: the host platform creates it once XXSDK holds the game's activity, and
 * calls it for the game. Each call goes to Tsdk; being in Tsdk's package, it reaches exit().
 */
public class TsdkPlugin {
    private final Tsdk sdk = Tsdk.getInstance();

    public void init(XXSDKParams params) {
        sdk.initSDK(params);
    }

    public void login() {
        sdk.loginSDK();
    }

    public void logout() {
        sdk.logoutSDK();
    }

    public void pay(XXPayParams params) {
        sdk.paySDK(params);
    }

    public void submitExtraData(XXUserExtraData data) {
        sdk.submitExtraData(data);
    }

    public void exit() {
        sdk.exit();
    }
}
