package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleApiAvailability (obfuscated name c). The stand-in
 * services are always present, so the availability check gives SUCCESS (0).
 */
public class c {
    private static final c INSTANCE = new c();

    private c() {
    }

    /**
     * getInstance.
     */
    public static c a() {
        return INSTANCE;
    }

    /**
     * isGooglePlayServicesAvailable: always SUCCESS (0).
     */
    public int a(Context context) {
        return 0;
    }

    /**
     * isUserResolvableError: no error code can be resolved by the user, as nothing can be
     * installed or updated here.
     */
    public boolean a(int errorCode) {
        return false;
    }

    /**
     * getErrorDialog: a dialog that shows the error code.
     */
    public Dialog a(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }
}
