/*
 * Carries one charge request's settings between components as Intent extras. toIntent writes every
 * field except orderResponse under fixed keys, and fromIntent reads the same keys back, so a key
 * changed on one side must change on the other; note subChannel travels as "sunchannel" and
 * deviceId as "device_id". toIntent also fills an empty charge list with a default set before
 * writing it, which changes the passed object. describe builds a newline-separated key:value dump
 * of part of the fields.
 */
package com.ld.sdk.charge.order;

import android.content.Intent;

import com.ld.sdk.charge.util.ScreenFitUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfo implements Serializable {

    public String gameId;
    public String channel;
    public String subChannel;
    public String appSecret;
    public String uid;
    public String username;
    public String gameOrderId;
    public String amount;
    public String productId;
    public String productDesc;
    public String productName;
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;

    public String payHost;
    public String payH5Host;
    /**
     * Both flags default to false and are read back with false as the default when the extra is
     * absent.
     */
    public boolean hideCoupon = false;
    public boolean hideLdbit = false;
    public String token;
    public String deviceId;

    /**
     * Optional; written only when non-null, and reads back as null when absent.
     */
    public String ldCoinRecharge;

    /**
     * Filled from the create-order reply; it is not carried through the Intent round trip.
     */
    public OrderResponse orderResponse;

    /**
     * Sent with putIntegerArrayListExtra; toIntent replaces a null or empty list with a default
     * before writing.
     */
    public ArrayList<Integer> chargeList;

    public static Intent toIntent(OrderInfo chargeInfo, Intent intent) {
        // Returns null rather than throwing when either argument is null; otherwise the same
        // Intent instance is returned with extras added.
        if (chargeInfo == null || intent == null) {
            return null;
        }

        // Extra keys mostly match field names, but gameOrderId is stored as "orderId".
        intent.putExtra("gameId", chargeInfo.gameId);
        intent.putExtra("channel", chargeInfo.channel);
        intent.putExtra("sunchannel", chargeInfo.subChannel);
        intent.putExtra("appSecret", chargeInfo.appSecret);
        intent.putExtra("uid", chargeInfo.uid);
        intent.putExtra("username", chargeInfo.username);
        intent.putExtra("orderId", chargeInfo.gameOrderId);
        intent.putExtra("amount", chargeInfo.amount);
        intent.putExtra("productId", chargeInfo.productId);
        intent.putExtra("productDesc", chargeInfo.productDesc);
        intent.putExtra("productName", chargeInfo.productName);
        intent.putExtra("roleId", chargeInfo.roleId);
        intent.putExtra("roleName", chargeInfo.roleName);
        intent.putExtra("serverId", chargeInfo.serverId);
        intent.putExtra("serverName", chargeInfo.serverName);
        intent.putExtra("payHost", chargeInfo.payHost);
        intent.putExtra("payH5Host", chargeInfo.payH5Host);
        intent.putExtra("hideCoupon", chargeInfo.hideCoupon);
        intent.putExtra("hideLdbit", chargeInfo.hideLdbit);
        intent.putExtra("token", chargeInfo.token);
        intent.putExtra("device_id", chargeInfo.deviceId);
        if (chargeInfo.ldCoinRecharge != null) {
            intent.putExtra("LdCoinRecharge", chargeInfo.ldCoinRecharge);
        }

        if (chargeInfo.chargeList == null || chargeInfo.chargeList.size() == 0) {
            // The default is chosen by ScreenFitUtils.isFileExists(): FullChargeList when it
            // returns true, BasicChargeList otherwise. The choice is stored back into chargeInfo,
            // so later calls on the same object reuse it.
            if (ScreenFitUtils.isFileExists()) {
                chargeInfo.chargeList = new FullChargeList();
            } else {
                chargeInfo.chargeList = new BasicChargeList();
            }
        }
        intent.putIntegerArrayListExtra("chargeList", chargeInfo.chargeList);
        return intent;
    }

    public static OrderInfo fromIntent(Intent intent) {
        // Expects an Intent built by toIntent and must not be given null; a missing string extra
        // becomes null and chargeList is null if it was never written.
        OrderInfo chargeInfo = new OrderInfo();
        chargeInfo.gameId = intent.getStringExtra("gameId");
        chargeInfo.channel = intent.getStringExtra("channel");
        chargeInfo.subChannel = intent.getStringExtra("sunchannel");
        chargeInfo.appSecret = intent.getStringExtra("appSecret");
        chargeInfo.uid = intent.getStringExtra("uid");
        chargeInfo.username = intent.getStringExtra("username");
        chargeInfo.chargeList = intent.getIntegerArrayListExtra("chargeList");
        chargeInfo.gameOrderId = intent.getStringExtra("orderId");
        chargeInfo.amount = intent.getStringExtra("amount");
        chargeInfo.productId = intent.getStringExtra("productId");
        chargeInfo.productDesc = intent.getStringExtra("productDesc");
        chargeInfo.productName = intent.getStringExtra("productName");
        chargeInfo.roleId = intent.getStringExtra("roleId");
        chargeInfo.roleName = intent.getStringExtra("roleName");
        chargeInfo.serverId = intent.getStringExtra("serverId");
        chargeInfo.serverName = intent.getStringExtra("serverName");
        chargeInfo.payHost = intent.getStringExtra("payHost");
        chargeInfo.payH5Host = intent.getStringExtra("payH5Host");
        chargeInfo.hideLdbit = intent.getBooleanExtra("hideLdbit", false);
        chargeInfo.hideCoupon = intent.getBooleanExtra("hideCoupon", false);
        chargeInfo.token = intent.getStringExtra("token");
        chargeInfo.deviceId = intent.getStringExtra("device_id");
        chargeInfo.ldCoinRecharge = intent.getStringExtra("LdCoinRecharge");
        return chargeInfo;
    }

    /**
     * Lists game, account, order, product, role and server fields in a fixed order; hosts, flags,
     * token, device id and charge list are not included.
     */
    public String describe() {

        StringBuffer sb = new StringBuffer();
        sb.append("gameId:" + this.gameId + "\n");
        sb.append("channel:" + this.channel + "\n");
        sb.append("sunchannel:" + this.subChannel + "\n");
        sb.append("appSecret:" + this.appSecret + "\n");
        sb.append("uid:" + this.uid + "\n");
        sb.append("username:" + this.username + "\n");
        sb.append("orderId:" + this.gameOrderId + "\n");
        sb.append("amount:" + this.amount + "\n");
        sb.append("productId:" + this.productId + "\n");
        sb.append("productDesc:" + this.productDesc + "\n");
        sb.append("productName:" + this.productName + "\n");
        sb.append("roleId:" + this.roleId + "\n");
        sb.append("roleName:" + this.roleName + "\n");
        sb.append("serverId:" + this.serverId + "\n");
        sb.append("serverName:" + this.serverName + "\n");
        return sb.toString();
    }

}
