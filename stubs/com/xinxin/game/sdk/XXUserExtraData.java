// A plain stand-in for the host game platform (not the real library).
package com.xinxin.game.sdk;

/** Role data the game reports; dataType says when (e.g. 2 role created, 3 entered the game). */
public class XXUserExtraData {
    private int dataType;
    private String userId;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String profession;
    private String roleLevel;
    private String balance;
    private String guildName;
    private String vip;
    private double power;

    public int getDataType() { return dataType; }
    public void setDataType(int dataType) { this.dataType = dataType; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getServerID() { return serverID; }
    public void setServerID(String serverID) { this.serverID = serverID; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getProfession() { return profession; }
    public void setProfession(String profession) { this.profession = profession; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getGuildName() { return guildName; }
    public void setGuildName(String guildName) { this.guildName = guildName; }
    public String getVip() { return vip; }
    public void setVip(String vip) { this.vip = vip; }
    public double getPower() { return power; }
    public void setPower(double power) { this.power = power; }
}
