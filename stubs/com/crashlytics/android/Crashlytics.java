/*
 * Stand-in for Crashlytics (Fabric), which no registry serves: what it is given is written to the
 * Android log instead of being sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

/**
 * The Crashlytics kit: static logging calls.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
