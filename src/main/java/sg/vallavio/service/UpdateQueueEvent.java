/*
 * A MusicServiceEvent wrapping one PlayQueueWithId, with equality and hashing deferring to the
 * wrapped queue, so events holding equal queues compare equal.
 */
package sg.vallavio.service;

import sg.vallavio.audio.PlayQueueWithId;

public class UpdateQueueEvent implements MusicServiceEvent {
    private PlayQueueWithId playQueueWithId;

    public UpdateQueueEvent(PlayQueueWithId playQueueWithId) {
        this.playQueueWithId = playQueueWithId;
    }

    public PlayQueueWithId getPlayQueueWithId() {
        return playQueueWithId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final UpdateQueueEvent that = (UpdateQueueEvent) o;

        // Two events whose queues are both null are equal, matching the hash of 0 used for a null
        // queue.
        return playQueueWithId != null
                ? playQueueWithId.equals(that.playQueueWithId)
                : that.playQueueWithId == null;

    }

    @Override
    public int hashCode() {
        return playQueueWithId != null ? playQueueWithId.hashCode() : 0;
    }
}
