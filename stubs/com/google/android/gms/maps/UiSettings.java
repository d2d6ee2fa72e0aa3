package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' maps UiSettings (not named in the app's code). The app calls
 * two of its boolean setters, a and b; which settings they are cannot be told from the app's
 * code, so they keep those names.
 */
public class UiSettings {
    private boolean aEnabled;
    private boolean bEnabled;

    UiSettings() {
    }

    public void a(boolean enabled) {
        aEnabled = enabled;
    }

    public void b(boolean enabled) {
        bEnabled = enabled;
    }
}
