/*
 * Lists the playback states as plain constants, with no data or behavior.
 */
package sg.vallavio.audio;

public enum PlayerState {
    STOPPED,
    PLAYING,
    UNKNOWN,
    INTERRUPTED,
    RECONNECTING,
    CREATED,
    PAUSED,
    ERROR,
    FINISHED
}
