/*
 * Hosts the game on top of the plug-in. onCreate first registers a result listener with XXSDK,
 * then builds the params map and inits a TsdkPlugin, so login, buy, roleData and exit only work
 * after onCreate has run. Every result the SDK hands back goes through receive, which appends it
 * to received in arrival order and prints it. A login result also sets userId, which roleData
 * later sends with the role. The lifecycle overrides forward resume, pause and destroy to the same
 * XXSDK instance.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.talletra.sdk.adapter.TsdkPlugin;
import com.xinxin.game.sdk.XXPayParams;
import com.xinxin.game.sdk.XXSDK;
import com.xinxin.game.sdk.XXSDKParams;
import com.xinxin.game.sdk.XXUserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small game and what the host platform does for it: it gives XXSDK its activity and lifecycle,
 * creates the plug-in, calls it with the game's params, and prints what comes back.
 */
public class GameActivity extends Activity {
    public static final String GAME_ID = "100";
    public static final String SECRET = "example-secret";

    /** What the platform handed to the game, in order. */
    public final List<String> received = new ArrayList<>();
    /** The player's id, from the login result. */
    public String userId;
    private TsdkPlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before plugin.init runs, so any result that init produces already
        // reaches receive.
        XXSDK.getInstance().init(this, new XXSDK.Listener() {
            @Override
            public void onResult(int code, String msg) {
                receive("onResult(" + code + ", " + msg + ")");
            }

            @Override
            public void onLoginResult(String json) {
                // If the JSON is malformed or lacks userID, the exception is only printed and
                // userId keeps its previous value (null before the first login); the result is
                // still recorded below.
                try {
                    userId = new JSONObject(json).getString("userID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                receive("onLoginResult(" + json + ")");
            }
        });
        // GAME_ID and SECRET are the same constants GameRun registers with the server through
        // addGame, so the two sides agree on the game.
        Map<String, String> params = new HashMap<>();
        params.put("LD_GAME_ID", GAME_ID);
        params.put("CHANNEL_ID", "1");
        params.put("SUN_CHANNEL_ID", "2");
        params.put("AppSecret", SECRET);
        plugin = new TsdkPlugin();
        plugin.init(new XXSDKParams(params));
    }

    /**
     * This is the single sink for SDK results, and GameRun's waitFor counts these entries to know
     * how far the flow has got, so each result is added once.
     */
    private void receive(String result) {
        received.add(result);
        System.out.println("  game received " + result);
    }

    public void login() {
        plugin.login();
    }

    /**
     * The price is passed as given (GameRun uses 6), while product, role and server are fixed, so
     * every order names role r1 on server s1.
     */
    public void buy(String orderId, double price) {
        XXPayParams params = new XXPayParams();
        params.setOrderID(orderId);
        params.setPrice(price);
        params.setProductName("60 gems");
        params.setProductDesc("a bag of 60 gems");
        params.setRoleId("r1");
        params.setRoleName("Hero");
        params.setServerId("s1");
        params.setServerName("Server 1");
        plugin.pay(params);
    }

    /** Role data: 2 when the role is created, 3 when it enters the game. */
    public void roleData(int type, String level) {
        XXUserExtraData data = new XXUserExtraData();
        data.setDataType(type);
        // This is null if no login result has set userId yet.
        data.setUserId(userId);
        data.setServerID("s1");
        data.setServerName("Server 1");
        data.setRoleID("r1");
        data.setRoleName("Hero");
        data.setProfession("mage");
        data.setRoleLevel(level);
        data.setBalance("60");
        data.setGuildName("Owls");
        data.setVip("1");
        data.setPower(12.9);
        plugin.submitExtraData(data);
    }

    public void exit() {
        plugin.exit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // XXSDK gets each lifecycle event after super has handled it, for as long as the activity
        // lives.
        XXSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XXSDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XXSDK.getInstance().onDestroy();
    }
}
