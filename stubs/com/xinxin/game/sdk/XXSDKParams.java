// A plain stand-in for the host game platform (not the real library).
package com.xinxin.game.sdk;

import java.util.Map;

/** The plug-in's settings that the game gives the platform. */
public class XXSDKParams {
    private final Map<String, String> params;

    public XXSDKParams(Map<String, String> params) {
        this.params = params;
    }

    public String getString(String key) {
        return params.get(key);
    }
}
