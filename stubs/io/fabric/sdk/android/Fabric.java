/*
 * Stand-in for Fabric, which no registry serves: it keeps the kits it is started with.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * The one Fabric instance, made by the first call to with.
 */
public class Fabric {

    private static Fabric instance;

    private final Context context;
    private final Crashlytics[] kits;

    private Fabric(Context context, Crashlytics[] kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * Starts Fabric with these kits; later calls return the instance already started.
     */
    public static synchronized Fabric with(Context context, Crashlytics... kits) {
        if (instance == null) {
            // Kits are only kept, never started.
            instance = new Fabric(context.getApplicationContext(), kits);
        }
        return instance;
    }
}
