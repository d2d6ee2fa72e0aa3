/*
 * A MusicServiceEvent carrying no data; constructing one logs its name.
 */
package sg.vallavio.service;

import android.util.Log;

public class StreamDisconnectedEvent implements MusicServiceEvent {
    public StreamDisconnectedEvent() {
        Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "StreamDisconnectedEvent");
    }
}
