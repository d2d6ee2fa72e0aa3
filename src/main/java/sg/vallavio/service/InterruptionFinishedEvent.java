/*
 * Carries what to restart once an interruption ends: either a station with its ad configuration,
 * or a queue. Each constructor fills only its own fields and leaves the others null, and consumers
 * test the queue first.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.config.stations.Station;

public class InterruptionFinishedEvent implements MusicServiceEvent {
   private Station station;
   private AdswizzConfiguration adswizzConfiguration;
   private PlayQueueWithId playQueueWithId;

   public InterruptionFinishedEvent(Station station, AdswizzConfiguration adswizzConfiguration) {
      this.station = station;
      this.adswizzConfiguration = adswizzConfiguration;
      Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "InterruptionFinishedEvent");
   }

   public InterruptionFinishedEvent(PlayQueueWithId playQueueWithId) {
      // Station and ad configuration remain null for this form.
      this.playQueueWithId = playQueueWithId;
   }

   public Station getStation() {
      return station;
   }

   public AdswizzConfiguration getAdswizzConfiguration() {
      return adswizzConfiguration;
   }

   public PlayQueueWithId getPlayQueueWithId() {
      return playQueueWithId;
   }
}
