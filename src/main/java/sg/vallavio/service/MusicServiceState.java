/*
 * Each state turns an event into its successor state and reports its PlayerState.
 */
package sg.vallavio.service;

import sg.vallavio.audio.PlayerState;

public interface MusicServiceState {
   public MusicServiceState handleEvent(MusicServiceEvent musicServiceEvent);

   PlayerState getState();
}
