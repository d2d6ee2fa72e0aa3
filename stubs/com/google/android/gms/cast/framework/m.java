package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Play services' cast framework SessionProvider (obfuscated name m). The app
 * only names it as the element type of {@link h#getAdditionalSessionProviders}.
 */
public abstract class m {
}
