/*
 * Tracking client that adds nothing to LaylioTracker; it only passes the application context to
 * the base constructor.
 */
package sg.vallavio.laylio.tracking;

import android.content.Context;

import sg.vallavio.laylio.common.tracking.LaylioTracker;

/**
 * Tracking client
 */

public class Tracker extends LaylioTracker {

    public Tracker(Context applicationContext) {
        super(applicationContext);
    }
}
