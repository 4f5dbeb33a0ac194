// A plain stand-in for the host game platform (not the real library).
package com.xinxin.game.sdk;

/** The activity's lifecycle as XXSDK passes it on; a plug-in overrides what it needs. */
public class XXActivityCallbackAdapter {
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
