// A plain stand-in for the host game platform (not the real library).
package com.xinxin.game.sdk;

import android.app.Activity;

/**
 * The platform's front: it holds the game's activity, hands the plug-in's results to the game's
 * listener and passes the activity's resume, pause and destroy to the callback the plug-in set.
 */
public class XXSDK {
    /** What the game hears from the platform. */
    public interface Listener {
        void onResult(int code, String msg);

        void onLoginResult(String json);
    }

    private static final XXSDK INSTANCE = new XXSDK();
    private Activity context;
    private Listener listener;
    private XXActivityCallbackAdapter activityCallback = new XXActivityCallbackAdapter();

    public static XXSDK getInstance() {
        return INSTANCE;
    }

    /** The game calls this in its activity's onCreate. */
    public void init(Activity activity, Listener listener) {
        context = activity;
        this.listener = listener;
    }

    public Activity getContext() {
        return context;
    }

    public void onResult(int code, String msg) {
        listener.onResult(code, msg);
    }

    public void onLoginResult(String json) {
        listener.onLoginResult(json);
    }

    public void setActivityCallback(XXActivityCallbackAdapter callback) {
        activityCallback = callback;
    }

    /** The game's activity calls these three from its own. */
    public void onResume() {
        activityCallback.onResume();
    }

    public void onPause() {
        activityCallback.onPause();
    }

    public void onDestroy() {
        activityCallback.onDestroy();
    }
}
