/*
 * Process-wide timer for actions. startTrack stores a label and a start time under a new sequence
 * number. finishTrack with that number removes both and logs the elapsed time with ok or the error
 * text.
 */
package com.ld.sdk.tracker;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Times an action from startTrack to finishTrack and logs the outcome.
 */
public class ActionTrackerMgr {
    private static final ActionTrackerMgr INSTANCE = new ActionTrackerMgr();

    private final Map<Integer, String> names = new HashMap<>();
    private final Map<Integer, Long> starts = new HashMap<>();
    private int seq;

    public static ActionTrackerMgr getInstance() {
        return INSTANCE;
    }

    public synchronized int startTrack(String key, String name) {
        seq++;
        names.put(seq, key + " " + name);
        starts.put(seq, SystemClock.elapsedRealtime());
        return seq;
    }

    /** error is null on success. */
    public synchronized void finishTrack(Context context, int seq, String error) {
        // An unknown or already finished number logs nothing; an action that is started and never
        // finished stays in both maps.
        Long start = starts.remove(seq);
        String name = names.remove(seq);
        if (start != null) {
            Log.i("ActionTracker", name + " " + (SystemClock.elapsedRealtime() - start) + "ms "
                    + (error == null ? "ok" : error));
        }
    }
}
