/*
 * Settings the game passes to SDK init: ids, the secret, the channels and feature switches.
 */
package com.ld.sdk.account.entry.info;

public class InitInfo {
    public boolean isAdServing;
    public boolean isAutoInit;
    public boolean isNewHot;
    public String appSecret;
    public String gameId;
    public String channel;
    public String sunChannel;
}
