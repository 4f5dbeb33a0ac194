/*
 * A singleton that only forwards isAdServing to AccountMgr's singleton, so the answer is whatever
 * AccountMgr holds at the time of the call.
 */
package com.ld.sdk;

import com.ld.sdk.account.api.AccountMgr;

public class LdReportDataMgr {
    private static final LdReportDataMgr INSTANCE = new LdReportDataMgr();

    public static LdReportDataMgr getInstance() {
        return INSTANCE;
    }

    public boolean isAdServing() {
        return AccountMgr.getInstance().isAdServing();
    }
}
