/*
 * The captchaId from ManMachineVerifyBean tells each action which challenge it is for.
 */
package com.ld.sdk.account.listener;

/**
 * The actions of the man-machine (captcha) check.
 */
public interface VerifyActionListener {
    void refresh(String captchaId, int isImg);

    void submit(String captchaId, String code);

    void cancel(String captchaId);
}
