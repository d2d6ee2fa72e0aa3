package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for Google Play services' cast framework OptionsProvider (obfuscated name h),
 * implemented by the app to supply its cast options.
 */
public interface h {
    c getCastOptions(Context context);

    List<m> getAdditionalSessionProviders(Context context);
}
