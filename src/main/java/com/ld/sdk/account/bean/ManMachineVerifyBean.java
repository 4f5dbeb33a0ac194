/*
 * The captcha challenge from the server; its captchaId links the later refresh, submit or cancel
 * action to this challenge.
 */
package com.ld.sdk.account.bean;

public class ManMachineVerifyBean {
    public String message;
    public DataBean data;

    public static class DataBean {
        public String captchaId;
        // The challenge: question text, or a base64 PNG when isImg == 1.
        public String content;
        public int isImg;
    }
}
