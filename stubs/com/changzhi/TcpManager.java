// A plain stand-in for the maker's keepalive library: it records the gateway and opens no connection.
package com.changzhi;

import com.changzhi.net.NetGatewayInfo;

public class TcpManager {
    private static final TcpManager INSTANCE = new TcpManager();

    private NetGatewayInfo gatewayInfo;

    private TcpManager() {
    }

    public static TcpManager getInstance() {
        return INSTANCE;
    }

    public synchronized void connect(NetGatewayInfo info) {
        gatewayInfo = info;
    }

    public synchronized void closeTcp() {
        gatewayInfo = null;
    }

    public synchronized boolean isConnected() {
        return gatewayInfo != null;
    }

    /** The gateway of the last connect, or null after closeTcp. */
    public synchronized NetGatewayInfo getGatewayInfo() {
        return gatewayInfo;
    }
}
