/*
 * Plain Serializable bean with public fields and no checks of its own, so readers test state
 * before relying on orderId or url.
 */
package com.ld.sdk.charge.order;

import java.io.Serializable;

/**
 * The server's answer to create-order (OrderApi.parseOrderResponse).
 */
public class OrderResponse implements Serializable {
    public int code;
    public String msg;
    /** LD's own order id, not the game's. */
    public String orderId;
    /** The pay page. */
    public String url;
    /** 0 ok, -2 create failed, -3 a minor's limit, -4 real-name check needed. */
    public int state;
}
