package com.ld.sdk.account.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ld.sdk.account.entry.info.InitInfo;

/**
 * Where the SDK's server is: the app's manifest meta-data LD_SDK_SERVER, e.g. "https://host/".
 */
public class ApiConfig {
    public static final String SERVER_META = "LD_SDK_SERVER";
    private static ApiConfig instance;
    private String baseUrl;

    public static synchronized ApiConfig getInstance() {
        if (instance == null) {
            instance = new ApiConfig();
        }
        return instance;
    }

    /**
     * Read from the context that AccountMgr.init has just set.
     */
    public ApiConfig setApiConfig(InitInfo info) {
        Context context = AccountMgr.getInstance().getContext();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                baseUrl = appInfo.metaData.getString(SERVER_META);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
