package sg.vallavio.service;

import android.util.Log;

/**
 * Data-less event asking the service to stop playback. Logging happens at construction time.
 */
public class StopEvent implements MusicServiceEvent {
    /**
     * Each instance logs once when it is made, so an event that is created but never posted still
     * logs.
     */
    public StopEvent() {
        Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "Stop Event");
    }
}
