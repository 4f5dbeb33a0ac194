/*
 * Base for the typed server replies; every code other than 200 is treated as a failure.
 */
package com.ld.sdk.account.api.result;

/**
 * The common server reply: code, message and a typed data part.
 */
public class ApiResponse<T> {
    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 200;
    }
}
