/*
 * Reports the end of a single file upload from OssImageUploader.
 */
package com.ld.sdk.account.listener;

public interface UploadImageListener {
    /**
     * 1000 with the file's address, else 1001 with the reason.
     */
    void callBack(int code, String info, String url);
}
