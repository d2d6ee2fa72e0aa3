/*
 * Marker event; its constructor only writes a log line.
 */
package sg.vallavio.service;

import android.util.Log;

public class FinishedEvent implements MusicServiceEvent {

    public FinishedEvent() {
        Log.i("XXX", "Finished State");
    }
}
