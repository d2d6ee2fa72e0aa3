package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleApiAvailability. The stand-in services are always
 * present, so the availability check gives SUCCESS (0).
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Always SUCCESS (0).
     */
    public int isGooglePlayServicesAvailable(Context context) {
        // Fixed here; the real check reads the installed services version.
        return 0;
    }

    /**
     * No error code can be resolved by the user, as nothing can be installed or updated here.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * A dialog that shows the error code.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }
}
