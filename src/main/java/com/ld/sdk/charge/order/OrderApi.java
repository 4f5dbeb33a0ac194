/*
 * Builds and sends the create-order request and turns its JSON reply into an OrderResponse.
 * createOrder collects the order fields plus a fixed version and a timestamp, has a signature
 * computed over their JSON form by a class loaded by name at runtime, and sends them with
 * 10-second timeouts. It returns the body only for HTTP 200, and null on any other status or
 * exception. parseOrderResponse reads code and msg from the top level and orderId, url and state
 * from the nested data object. OrderApi is a lazily created singleton without locking.
 */
package com.ld.sdk.charge.order;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.ld.sdk.charge.util.http.HttpClient;
import com.ld.sdk.charge.util.http.HttpRequest;
import com.ld.sdk.charge.util.http.HttpResponse;

public class OrderApi {
    private static OrderApi instance;

    private OrderApi() {
    }

    public static OrderApi getInstance() {
        if (instance == null) {
            instance = new OrderApi();
        }
        return instance;
    }

    public static String currentTimestamp() {
        long time = System.currentTimeMillis();
        // Gives 14 digits, year through seconds, in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date(time));
    }

    /**
     * 解析响应
     */
    public OrderResponse parseOrderResponse(String data) {
        OrderResponse response = null;
        try {
            if (data == null || "".equals(data)) {
                return null;
            }
            JSONObject json = new JSONObject(data);
            // getJSONObject throws when data is missing or not an object; because that happens
            // before the response is created, the method then returns null even if code and msg
            // were present.
            JSONObject orderJson = json.getJSONObject("data");
            response = new OrderResponse();
            // optInt and optString fall back to 0 and an empty string, so a missing code reads as
            // 0 and fails the caller's check for 200.
            response.code = json.optInt("code");
            response.msg = json.optString("msg");

            response.orderId = orderJson.optString("orderId");
            response.url = orderJson.optString("url");
            response.state = orderJson.optInt("state");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 获取订单
     */
    public String createOrder(OrderInfo chargeInfo) {
        try {
            String url = chargeInfo.payHost + "v3/pay/create-order";
            HttpRequest request = new HttpRequest(url);

            Map<String, String> paramsMap = new HashMap<String, String>();

            paramsMap.put("gameId", chargeInfo.gameId);
            paramsMap.put("gameOrderId", chargeInfo.gameOrderId);
            paramsMap.put("amount", chargeInfo.amount);
            paramsMap.put("roleId", chargeInfo.roleId);
            paramsMap.put("channel", chargeInfo.channel);
            paramsMap.put("subChannel", chargeInfo.subChannel);
            paramsMap.put("deviceId", chargeInfo.deviceId);

            paramsMap.put("serverId", chargeInfo.serverId);
            paramsMap.put("version", "1");
            paramsMap.put("productName", chargeInfo.productName);
            paramsMap.put("token", chargeInfo.token);
            paramsMap.put("uid", chargeInfo.uid);
            paramsMap.put("timestamp", currentTimestamp());

            // The signature is produced by the account module, resolved at runtime
            Class accountApiClass = Class.forName("com.ld.sdk.account.AccountApiImpl");
            Method getSignHeader = accountApiClass.getMethod("getSignHeader", String.class);
            Object accountApi = accountApiClass.newInstance();
            // The signature covers the JSON form of the same map that is sent as parameters, so
            // fields must all be put into the map before this line to be included in it.
            String signHeader = (String) getSignHeader.invoke(accountApi, new JSONObject(paramsMap).toString());
            request.setConnectTimeout(10000);
            request.setReadTimeout(10000);
            request.setParams(paramsMap);
            request.setSignHeader(signHeader);
            HttpResponse response = HttpClient.execute(request);
            if (response != null && response.getCode() == 200) {
                return response.getBody();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
