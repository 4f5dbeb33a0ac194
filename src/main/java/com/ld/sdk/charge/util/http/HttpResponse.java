/*
 * Immutable status code and UTF-8 body text; only code in this package can create one.
 */
package com.ld.sdk.charge.util.http;

public class HttpResponse {
    private final int code;
    private final String body;

    HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
