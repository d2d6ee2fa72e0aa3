package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' cast framework CastContext (obfuscated name b_2): one per
 * process, it holds the session manager and the cast state listeners.
 */
public class b_2 {
    private static b_2 sharedInstance;

    private final k sessionManager = new k(this);
    private final List<e> castStateListeners = new ArrayList<>();

    private b_2() {
    }

    /**
     * getSharedInstance: the same instance for every caller in the process.
     */
    public static synchronized b_2 a(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new b_2();
        }
        return sharedInstance;
    }

    /**
     * addCastStateListener.
     */
    public void a(e listener) {
        castStateListeners.add(listener);
    }

    /**
     * getSessionManager.
     */
    public k b() {
        return sessionManager;
    }

    /**
     * Tells every cast state listener about a new state; called by the session manager.
     */
    void notifyCastStateChanged(int state) {
        for (e listener : new ArrayList<>(castStateListeners)) {
            listener.onCastStateChanged(state);
        }
    }
}
