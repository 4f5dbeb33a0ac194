/*
 * Receives the NetGatewayInfo found by a gateway lookup.
 */
package com.ld.sdk.account.api.result;

import com.changzhi.net.NetGatewayInfo;

public interface NetGatewayListener {
    void callback(NetGatewayInfo info);
}
