/*
 * Playback state: a station, a podcast, or nothing set yet.
 */
package sg.vallavio.common.data;

public enum PlaybackType {
    STATION,
    PODCAST,
    NOT_INITIALISED
}
