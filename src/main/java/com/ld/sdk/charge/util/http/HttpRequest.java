/*
 * Mutable request settings that HttpClient reads directly through package-private fields; headers
 * keep insertion order, and a repeated name replaces the earlier value.
 */
package com.ld.sdk.charge.util.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A POST of form params, or a PUT of a raw body when one is set.
 */
public class HttpRequest {
    final String url;
    final Map<String, String> headers = new LinkedHashMap<>();
    Map<String, String> params = new LinkedHashMap<>();
    byte[] body;
    /**
     * Milliseconds; 15 s each unless changed.
     */
    int connectTimeout = 15000;
    int readTimeout = 15000;

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Keeps the caller's map itself, not a copy. With no body it must not be null, or execute
     * fails and returns null.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setSignHeader(String sign) {
        headers.put("sign", sign);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
