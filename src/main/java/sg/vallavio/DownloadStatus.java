/*
 * Results of a title lookup; NO_RECORD means no download entry matched.
 */
package sg.vallavio;

public enum DownloadStatus {
    FAILED, PAUSED, PENDING, RUNNING, SUCCESS, NO_RECORD
}
