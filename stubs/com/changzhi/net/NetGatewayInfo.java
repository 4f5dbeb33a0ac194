// A plain stand-in for the maker's keepalive library.
package com.changzhi.net;

public class NetGatewayInfo {
    public String host;
    public int port;
    public String token;
}
