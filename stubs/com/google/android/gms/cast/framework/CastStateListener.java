package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Play services' cast framework CastStateListener.
 */
public interface CastStateListener {
    /**
     * Called with one of the {@link CastState} values each time the cast state changes.
     */
    void onCastStateChanged(int state);
}
