// A plain stand-in for the host game platform (not the real library).
package com.xinxin.game.sdk;

/** A purchase as the game hands it to the platform; price in yuan. */
public class XXPayParams {
    private String orderID;
    private double price;
    private String productDesc;
    private String productName;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;

    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
}
