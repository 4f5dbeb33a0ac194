/*
 * A started face-auth request: its request id and the url returned with it.
 */
package com.ld.sdk.account.api.result;

public class RequestFaceAuthBean {
    public String requestId;
    public String url;
}
