package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' cast framework CastContext: one per process, it holds
 * the session manager and the cast state listeners.
 */
public class CastContext {
    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new ArrayList<>();

    private CastContext() {
    }

    /**
     * The same instance for every caller in the process.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        // Context unused; the real one reads the app's OptionsProvider from the manifest.
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Tells every cast state listener about a new state; called by the session manager.
     */
    void notifyCastStateChanged(int state) {
        for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
            listener.onCastStateChanged(state);
        }
    }
}
