package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.g;

/**
 * Stand-in for Google Play services' cast framework CastSession: a session with one connected
 * cast device.
 */
public class CastSession {
    private final g remoteMediaClient;

    CastSession(g remoteMediaClient) {
        this.remoteMediaClient = remoteMediaClient;
    }

    /**
     * getRemoteMediaClient.
     */
    public g a() {
        return remoteMediaClient;
    }
}
