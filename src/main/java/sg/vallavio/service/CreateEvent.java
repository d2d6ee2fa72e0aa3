/*
 * Marker event for service creation; its constructor only logs.
 */
package sg.vallavio.service;

import android.util.Log;

public class CreateEvent implements MusicServiceEvent {

    public CreateEvent() {
        Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "CreateEvent");
    }
}
