package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Play services' cast framework CastState: the cast states handed to
 * {@link CastStateListener#onCastStateChanged(int)}.
 */
public final class CastState {
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;

    private CastState() {
    }
}
