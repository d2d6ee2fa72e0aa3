package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Play services' cast framework SessionProvider. The app only names it as
 * the element type of {@link OptionsProvider#getAdditionalSessionProviders}.
 */
public abstract class SessionProvider {
}
