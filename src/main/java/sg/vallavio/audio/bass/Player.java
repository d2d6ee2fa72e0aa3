/*
 * A playback contract: start a live stream, a network file or a local file with its metadata,
 * control the current item, and observe metadata, position, status, end and length.
 */
package sg.vallavio.audio.bass;

import android.net.Uri;

import rx.Observable;

import sg.vallavio.adwizz.AODMetadata;

public interface Player {
    void playStream(Uri uri);

    void playNetworkFile(Uri uri);

    void playLocalFile(Uri uri, AODMetadata aodMetadata);

    void stopStream();

    void pauseFile();

    void resumeFile();

    void seekToPosition(int seconds);

    Observable<String> getMetadataObservable();

    Observable<Long> getCurrentPosMillisObs();

    Observable<StreamPlayerStatus> getStreamPlayerStatusObservable();

    Observable<Integer> getFileEndObservable();

    Observable<Long> getFileTotalLengthObservable();

    /**
     * In BassStreamPlayer, DROPPED covers a failed start, a lost file connection and a stream
     * ending; FINISHED marks a file that reached its length.
     */
    public static enum StreamPlayerStatus {
        DROPPED,
        PLAYING,
        FINISHED
    }
}
