/*
 * Data-less event requesting a pause; construction only writes a log line.
 */
package sg.vallavio.service;

import android.util.Log;

public class PauseEvent implements MusicServiceEvent {
   public PauseEvent() {
      Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "Pause Event");
   }
}
