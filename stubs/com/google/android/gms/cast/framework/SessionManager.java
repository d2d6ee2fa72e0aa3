package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Stand-in for Google Play services' cast framework SessionManager. It holds the current
 * cast session, which is null while no cast device is connected.
 */
public class SessionManager {
    private final CastContext castContext;
    private CastSession currentSession;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    /**
     * Null while no device is connected.
     */
    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * A cast device connects: the state goes through CONNECTING to CONNECTED and a new session
     * with an empty receiver is opened.
     */
    public void connect() {
        castContext.notifyCastStateChanged(CastState.CONNECTING);
        currentSession = new CastSession(new RemoteMediaClient());
        castContext.notifyCastStateChanged(CastState.CONNECTED);
    }

    /**
     * The cast device goes away: the session ends and the state becomes NOT_CONNECTED.
     */
    public void disconnect() {
        currentSession = null;
        castContext.notifyCastStateChanged(CastState.NOT_CONNECTED);
    }
}
