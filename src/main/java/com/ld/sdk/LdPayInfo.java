/*
 * Holds the game's order, which LdSdkManger.showChargeView copies field by field into the
 * OrderInfo handed to ChargeActivity.
 */
package com.ld.sdk;

public class LdPayInfo {
    public String orderId;
    /** In fen (cents). */
    public String amount;
    public String productId;
    public String productDesc;
    public String productName;
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
}
