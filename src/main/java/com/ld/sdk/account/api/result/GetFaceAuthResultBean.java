/*
 * Status of a face-authentication request, looked up by its request id.
 */
package com.ld.sdk.account.api.result;

public class GetFaceAuthResultBean {
    public String requestId;
    public int status;
}
