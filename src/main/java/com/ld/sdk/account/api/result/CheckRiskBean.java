/*
 * Holds a risk check's answer: a risk flag and a device count.
 */
package com.ld.sdk.account.api.result;

public class CheckRiskBean {
    public int isRisk;
    public int deviceNum;
}
