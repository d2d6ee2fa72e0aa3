/*
 * Data-less event marking the start of an interruption; construction only logs.
 */
package sg.vallavio.service;

import android.util.Log;

public class InterruptionStartedEvent implements MusicServiceEvent {

   public InterruptionStartedEvent() {
      Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "InterruptionStartedEvent");
   }
}
