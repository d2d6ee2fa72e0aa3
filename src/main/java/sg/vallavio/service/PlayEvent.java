/*
 * Requests playback either of a station with its ad configuration or of a queue. Each constructor
 * sets one form and leaves the other fields null. equals and hashCode compare all three fields
 * null-safely, so events with the same content are equal and hash alike.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.config.stations.Station;

public class PlayEvent implements MusicServiceEvent {

   private Station station;
   private AdswizzConfiguration adswizzConfiguration;
   private PlayQueueWithId playQueueWithId;

   public PlayEvent(Station station, AdswizzConfiguration adswizzConfiguration) {
      this.station = station;
      this.adswizzConfiguration = adswizzConfiguration;
      Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "PlayEvent with Station");
   }

   public PlayEvent(PlayQueueWithId playQueueWithId) {
      this.playQueueWithId = playQueueWithId;
      Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "PlayEvent with File");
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

   @Override
   public boolean equals(Object o) {
      // The identity shortcut also covers comparing an event with itself when fields are null.
      if (this == o) return true;
      // getClass rather than instanceof means a subclass instance never equals a PlayEvent.
      if (o == null || getClass() != o.getClass()) return false;

      PlayEvent playEvent = (PlayEvent) o;

      // The null-safe pattern treats two null fields as equal and a null versus non-null field as
      // different.
      if (station != null ? !station.equals(playEvent.station) : playEvent.station != null)
         return false;
      if (adswizzConfiguration != null ? !adswizzConfiguration.equals(playEvent.adswizzConfiguration) : playEvent.adswizzConfiguration != null)
         return false;
      // The double negation returns true only when the queues match, both null counting as a
      // match.
      return !(playQueueWithId != null ? !playQueueWithId.equals(playEvent.playQueueWithId) : playEvent.playQueueWithId != null);

   }

   @Override
   public int hashCode() {
      // The fields are folded with multiplier 31 in equals' order. For example, a station hash of
      // 7 with both other fields null gives 7, then 31·7+0=217, then 31·217+0=6727.
      int result = station != null ? station.hashCode() : 0;
      result = 31 * result + (adswizzConfiguration != null ? adswizzConfiguration.hashCode() : 0);
      result = 31 * result + (playQueueWithId != null ? playQueueWithId.hashCode() : 0);
      return result;
   }
}
