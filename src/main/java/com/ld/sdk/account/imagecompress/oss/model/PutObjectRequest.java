/*
 * Names one upload: the object key on the server and the local file path.
 */
package com.ld.sdk.account.imagecompress.oss.model;

public class PutObjectRequest {
    public String objectKey;
    public String filePath;

    public PutObjectRequest(String objectKey, String filePath) {
        this.objectKey = objectKey;
        this.filePath = filePath;
    }
}
