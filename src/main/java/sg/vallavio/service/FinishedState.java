/*
 * Stopped state that reports FINISHED instead; it overrides only getState, so its event handling
 * comes from StoppedState.
 */
package sg.vallavio.service;

import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;

public class FinishedState extends StoppedState {

    public FinishedState(MusicPlayer player, QueueHelperInterface queueHelper) {
        super(player, queueHelper);
    }

    @Override
    public PlayerState getState() {
        return PlayerState.FINISHED;
    }

}
