/*
 * Holds the server base URL read from manifest meta-data. It stays null until setApiConfig runs,
 * and ApiService.send makes no request while it is null.
 */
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
        baseUrl = readBaseUrl(AccountMgr.getInstance().getContext());
        return this;
    }

    /**
     * The setting as the app's manifest gives it, or null.
     */
    public static String readBaseUrl(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.getString(SERVER_META);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
