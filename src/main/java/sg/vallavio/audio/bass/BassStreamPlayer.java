/*
 * Plays live AAC streams, network files and local files through BASS, keeping one current channel
 * and reporting state through Rx observables. Streams get an auth token appended, and their end
 * sync reports DROPPED. Each file play starts a per-second position timer that publishes
 * milliseconds and the AOD metadata item for that position. It also starts a per-second monitor
 * that compares position with length to detect a lost connection, which mutes output and records
 * the byte offset, or completion. A recovery subscription joins channel status with those drop
 * events to seek back and unmute. AOD items become ICY-style strings on the main thread, on the
 * same metadata observable as in-stream tags.
 */
package sg.vallavio.audio.bass;

import android.net.Uri;
import android.util.Log;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_AAC;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.NonNullFilter;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AODMetadata;
import sg.vallavio.adwizz.AODMetadataItem;
import sg.vallavio.adwizz.AODProcessor;
import sg.vallavio.audio.StreamAuthentication;
import sg.vallavio.audio.StreamPlayerException;

/**
 * Player backed by the BASS library: one current channel at a time, with state published through
 * Rx subjects and one-second polling timers for file playback.
 */
public class BassStreamPlayer implements Player {

    private static final String BASS_LOGTAG = "BASSPlayer";
    /**
     * Timer subscription for the current file's position; each file play replaces it.
     */
    private Subscription currentPositionSubscription;
    /**
     * Null means no file monitoring is running; startFileConnectionMonitoring only subscribes when
     * it is null, and unsubscribeFileConnectionMonitoring resets it.
     */
    private Subscription fileStatusSubscription;
    private Subscription channelStatusSubscription;
    /**
     * One instance of each callback is shared by every channel this player creates.
     */
    private StreamEndSyncCallback streamEndSyncCallback = new StreamEndSyncCallback();
    private FileEndSyncCallback fileEndSyncCallback = new FileEndSyncCallback();
    private MetaSyncCallback metaSyncCallback = new MetaSyncCallback();
    private StreamDownloadCallback streamDownloadCallback = new StreamDownloadCallback();
    /**
     * BASS handle of the channel last passed to setupChannelAndPlay; 0 until the first play.
     */
    private int currentChannel = 0;
    /**
     * Set by pauseFile and cleared only when resumeFile's play call succeeds.
     */
    private boolean isPaused = false;

    //Subjects
    private final PublishSubject<String> rawICYMetadataSubject;
    private final Observable<String> rawICYMetadataObs;
    private final PublishSubject<StreamPlayerStatus> streamPlayerStatusSubject;
    private final Observable<StreamPlayerStatus> streamPlayerStatusObs;
    private final PublishSubject<Long> currentPositionMillisPublish;
    private final AODProcessor aodProcessor;
    private final PublishSubject<AODMetadataItem> aodMetadataSubject;
    private final Observable<AODMetadataItem> aodMetadataObs;
    private final Observable<Long> secondsTimerObs;
    /**
     * Holds (length in bytes, length in ms) and starts at (0, 0). As a BehaviorSubject it hands
     * its latest value to new subscribers, so the monitor's combineLatest and
     * getFileTotalLengthObservable get a value at once.
     */
    private final BehaviorSubject<Tuple2<Long, Long>> fileTotalLengthSubject;
    /**
     * Holds (channel, BASS_ChannelIsActive result), fed each monitor tick; it starts at (0, 0) so
     * combineLatest in the recovery subscription has a first value.
     */
    private final BehaviorSubject<Tuple2<Integer, Long>> channelStatusSubject;
    /**
     * Holds (dropped, byte position at the drop); (false, 0) signals that the connection is up or
     * the file finished.
     */
    private final PublishSubject<Tuple2<Boolean, Long>> streamDroppedSubject;
    /**
     * Emits 1 whenever a file's BASS end sync fires.
     */
    private final PublishSubject<Integer> fileEndSubject;

    public BassStreamPlayer() throws StreamPlayerException {
        // The library is initialised before any subject is created, so a failed init throws and
        // leaves no subscriptions behind.
        if (!initLibrary()) {
            throw new StreamPlayerException("BASS Init Failed");
        }

        rawICYMetadataSubject = PublishSubject.create();
        rawICYMetadataObs = rawICYMetadataSubject;

        streamPlayerStatusSubject = PublishSubject.create();
        streamPlayerStatusObs = streamPlayerStatusSubject;

        currentPositionMillisPublish = PublishSubject.create();

        aodProcessor = new AODProcessor();
        aodMetadataSubject = PublishSubject.create();
        aodMetadataObs = aodMetadataSubject;
        // This must run after aodMetadataSubject and rawICYMetadataSubject are assigned, because
        // it subscribes to one and emits into the other.
        subscribeAODMetadataObs();

        // The interval is cold, so each subscriber gets its own timer whose first tick comes one
        // second after subscribing; RxJava runs it on the computation scheduler by default.
        secondsTimerObs = Observable.interval(1, TimeUnit.SECONDS);

        fileTotalLengthSubject = BehaviorSubject.create(new Tuple2<>(0L, 0L));
        channelStatusSubject = BehaviorSubject.create(new Tuple2<>(0, 0L));

        streamDroppedSubject = PublishSubject.create();

        fileEndSubject = PublishSubject.create();

    }

    @Override
    public synchronized void playStream(Uri uri) {

        // A new authenticator with fixed credentials is built on each call, so every stream start
        // gets a freshly signed token.
        StreamAuthentication streamAuthentication =
                new StreamAuthentication("YOUR_STREAM_AUTH_OID",
                        "YOUR_STREAM_AUTH_KEY");

        String streamUri = streamAuthentication.appendTokenForStreamUri(uri).toString();

        int channel = BASS_AAC.BASS_AAC_StreamCreateURL(streamUri,
                0, 0, streamDownloadCallback, null);

        // A zero handle means creation failed; DROPPED is published and the BASS error code is
        // logged.
        if (channel == 0) {
            streamPlayerStatusSubject.onNext(StreamPlayerStatus.DROPPED);
            Log.e(BASS_LOGTAG, "BASS Error : Error Code " +
                    BASS.BASS_ErrorGetCode());
        }

        Log.i(BASS_LOGTAG, "BASS Play, channel value " + channel);

        // Streams take the end sync that reports DROPPED, whereas files take the one that emits on
        // fileEndSubject.
        setupChannelAndPlay(channel, streamEndSyncCallback);

        // Any file monitoring and position timer from an earlier file are stopped, and the volume
        // is restored in case a file drop had muted it.
        unsubscribeFileConnectionMonitoring();
        unsubscribeCurrentFilePositionObs();
        resetVolume();
    }

    @Override
    public synchronized void playNetworkFile(Uri uri) {

        // The URI is first resolved through the AOD redirect, and companion metadata is fetched
        // for the resolved address before the channel is created.
        Uri actualUri = aodProcessor.getAODRedirect(uri);

        AODMetadata aodMetadata =
                aodProcessor.fetchCompanionMetadata(actualUri);

        // An empty item is pushed so the metadata observable falls back to the bare ICY string
        // before the new file's items arrive.
        aodMetadataSubject.onNext(new AODMetadataItem(0, ""));

        int channel = BASS.BASS_StreamCreateURL(actualUri.toString(),
                0, 131072, streamDownloadCallback, null);

        playAndTrackChannel(aodMetadata, channel);
    }

    @Override
    public synchronized void playLocalFile(Uri localFileRef,
                                           AODMetadata aodMetadata) {

        aodMetadataSubject.onNext(new AODMetadataItem(0, ""));

        int channel = BASS.BASS_StreamCreateFile(localFileRef.getPath(),
                0, 0, 131328);

        playAndTrackChannel(aodMetadata, channel);
    }

    /**
     * Shared by both file paths. The position timer needs aodMetadata to look up the item for each
     * position. The length is published into fileTotalLengthSubject, which the connection monitor
     * combines with each timer tick.
     */
    private void playAndTrackChannel(AODMetadata aodMetadata, int channel) {
        if (channel == 0) {
            streamPlayerStatusSubject.onNext(StreamPlayerStatus.DROPPED);
            Log.e(BASS_LOGTAG, "BASS Error : Error Code " +
                    BASS.BASS_ErrorGetCode());
        }

        Log.i(BASS_LOGTAG, "BASS Play File, channel value " + channel);

        setupChannelAndPlay(channel, fileEndSyncCallback);

        // The position timer and monitoring of an earlier file are stopped, so that both follow
        // this channel.
        unsubscribeCurrentFilePositionObs();
        unsubscribeFileConnectionMonitoring();
        subscribeCurrentFilePositionObs(channel, aodMetadata);
        getCurrentFileLength(channel);
        startFileConnectionMonitoring(channel);
        subscribeToChannelStatusObs();
    }

    /**
     * Runs only when no monitoring is active; playAndTrackChannel clears that of an earlier file
     * first.
     */
    private void startFileConnectionMonitoring(final int channel) {
        if (fileStatusSubscription == null) {
            // combineLatest emits on each tick with the latest length; the combiner drops the tick
            // count and passes on only the length tuple.
            fileStatusSubscription = Observable.combineLatest(secondsTimerObs,
                    fileTotalLengthSubject,
                    new Func2<Long, Tuple2<Long, Long>, Tuple2<Long, Long>>() {
                        @Override
                        public Tuple2<Long, Long> call(Long aLong, Tuple2<Long, Long> longLongTuple2) {
                            return longLongTuple2;
                        }

                    })
                    .subscribe(new LoggingSubscriber<Tuple2<Long, Long>>("fileStatusObs") {
                        @Override
                        public void onNext(Tuple2<Long, Long> tuple) {
                            // Lengths and positions are rounded to whole seconds so that an exact
                            // match with the total can be detected below.
                            long fileTotalBytes = tuple.getA();
                            double fileTotalSeconds =
                                    Math.round(BASS.BASS_ChannelBytes2Seconds(channel,
                                            fileTotalBytes)
                                    );
                            long positionBytes =
                                    BASS.BASS_ChannelGetPosition(channel, BASS.BASS_POS_BYTE);
                            double positionSeconds =
                                    Math.round(BASS.BASS_ChannelBytes2Seconds(channel,
                                            positionBytes));

                            // BASS returns a negative value when a conversion fails, so a tick
                            // where either rounded value is -1 is skipped. For example, a
                            // conversion result of -1.0 rounds to -1, which is not greater than
                            // -1.
                            if (fileTotalSeconds > -1 && positionSeconds > -1) {
                                long posAvailble = BASS.BASS_StreamGetFilePosition(channel,
                                        BASS.BASS_FILEPOS_CONNECTED);

                                long status = BASS.BASS_ChannelIsActive(channel);

                                // Publishing the status on every tick feeds the recovery
                                // subscription; its distinctUntilChanged there collapses repeats.
                                channelStatusSubject.
                                        onNext(new Tuple2<>(channel, status));

                                // Example: with a 180 s file stopped at 95 s and a connected value
                                // of 0, DROPPED and (true, bytes at 95 s) are emitted and output
                                // is muted. At 180 s the completion path runs instead. While
                                // connected, each tick emits (false, 0) and restores the volume.
                                if (posAvailble == 0) {
                                    if (status == BASS.BASS_ACTIVE_STOPPED) {
                                        if (positionSeconds < fileTotalSeconds) {
                                            Log.i(BASS_LOGTAG,
                                                    "File connection dropped");
                                            streamPlayerStatusSubject.
                                                    onNext(StreamPlayerStatus.DROPPED);
                                            streamDroppedSubject.
                                                    onNext(new Tuple2<>(true, positionBytes));
                                            turnVolumeOff();

                                        } else if (positionSeconds == fileTotalSeconds) {
                                            firesFileCompletedSignal();
                                        }
                                    }
                                } else {
                                    streamDroppedSubject.
                                            onNext(new Tuple2<>(false, 0L));
                                    resetVolume();
                                }
                            }
                        }

                        // Clearing the drop and stopping monitoring from inside onNext means
                        // FINISHED is emitted once per file.
                        private void firesFileCompletedSignal() {
                            streamPlayerStatusSubject.
                                    onNext(StreamPlayerStatus.FINISHED);

                            streamDroppedSubject.
                                    onNext(new Tuple2<>(false, 0L));

                            unsubscribeFileConnectionMonitoring();
                        }
                    });
        }

    }

    /**
     * Recovery: when the channel reports status 1 after a drop at a byte offset above 0, it seeks
     * back to that offset and unmutes. Each call replaces the subscription of the previous one.
     */
    private void subscribeToChannelStatusObs() {
        if (channelStatusSubscription != null) {
            channelStatusSubscription.unsubscribe();
        }
        // Because streamDroppedSubject is a PublishSubject, nothing is emitted until a drop event
        // arrives after this subscription starts.
        channelStatusSubscription = Observable.combineLatest(channelStatusSubject.distinctUntilChanged(),
                streamDroppedSubject,
                new Func2<Tuple2<Integer, Long>,
                        Tuple2<Boolean, Long>,
                        Tuple2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>>>() {
                    @Override
                    public Tuple2<Tuple2<Integer, Long>,
                            Tuple2<Boolean, Long>> call(Tuple2<Integer, Long> channelStatus,
                                                        Tuple2<Boolean, Long> streamDropped) {
                        return new Tuple2<>(channelStatus,
                                streamDropped);
                    }
                })
                .distinctUntilChanged()
                .subscribe(
                        new LoggingSubscriber<Tuple2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>>>
                                ("channelStatusForRecoveryObs") {
                            @Override
                            public void onNext(Tuple2<Tuple2<Integer, Long>,
                                    Tuple2<Boolean, Long>> statusAndDrop) {
                                int channel = statusAndDrop.getA().getA();
                                long status = statusAndDrop.getA().getB();
                                boolean stop = statusAndDrop.getB().getA();
                                long bytes = statusAndDrop.getB().getB();

                                // Example: a drop at byte 2,000,000 emits (true, 2000000). When a
                                // later tick reports the channel as playing, the channel seeks
                                // back to byte 2,000,000 and output is unmuted.
                                if (status == BASS.BASS_ACTIVE_PLAYING && stop && bytes > 0) {
                                    boolean set = BASS.BASS_ChannelSetPosition(channel, bytes,
                                            1610612736);

                                    if (!set) {
                                        Log.e(BASS_LOGTAG,
                                                "Unable to set position for channel " + channel +
                                                        " Error Code " + BASS.BASS_ErrorGetCode());
                                    }
                                    // Volume is restored even when the seek fails, so playback is
                                    // not left muted.
                                    resetVolume();
                                }
                            }
                        });

    }

    /**
     * BASS_SetVolume sets the output level for the whole device, so muting affects every channel,
     * not just the current one.
     */
    private void turnVolumeOff() {
        if (BASS.BASS_GetVolume() > 0) {
            BASS.BASS_SetVolume(0f);
        }
    }

    private void resetVolume() {
        if (BASS.BASS_GetVolume() < 1) {
            BASS.BASS_SetVolume(1f);
        }
    }

    /**
     * The length is sent in both bytes and milliseconds; getFileTotalLengthObservable exposes only
     * the millisecond part.
     */
    private void getCurrentFileLength(int channel) {
        long length = BASS.BASS_ChannelGetLength(channel, BASS.BASS_POS_BYTE);
        long lengthMillis = convertToMillis(channel, length);
        fileTotalLengthSubject.onNext(new Tuple2<>(length, lengthMillis));
    }

    private void unsubscribeFileConnectionMonitoring() {
        if (fileStatusSubscription != null) {
            fileStatusSubscription.unsubscribe();
            fileStatusSubscription = null;
        }
    }

    /**
     * Each item becomes an ICY-like string of the fixed prefix followed by the URL-decoded
     * metadata with spaces turned into semicolons. For example, "a=1%20b=2" becomes
     * "StreamTitle='';StreamUrl=''a=1;b=2". Repeated items are filtered out, and the results are
     * delivered on the Android main thread.
     */
    private void subscribeAODMetadataObs() {
        aodMetadataObs.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber<AODMetadataItem>("AODMetadataObs") {
                    @Override
                    public void onNext(AODMetadataItem aodMetadataItem) {
                        String icy;
                        if (!aodMetadataItem.getMetadata().isEmpty()) {
                            icy = "StreamTitle='';StreamUrl=''" +
                                    Uri.decode(aodMetadataItem.getMetadata())
                                            .replace(" ", ";");
                        } else {
                            icy = "StreamTitle='';StreamUrl=''";
                        }
                        rawICYMetadataSubject.onNext(icy);
                    }
                });
    }

    @Override
    public synchronized void stopStream() {
        // currentChannel keeps the freed handle, so the next setupChannelAndPlay stops and frees
        // it again before switching.
        BASS.BASS_ChannelStop(currentChannel);
        BASS.BASS_StreamFree(currentChannel);
        unsubscribeFileConnectionMonitoring();
        unsubscribeCurrentFilePositionObs();
        Log.i(BASS_LOGTAG, "BASS Stopped, channel value " + currentChannel);
    }

    @Override
    public Observable<String> getMetadataObservable() {
        return rawICYMetadataObs;
    }

    /**
     * Metadata syncs go to the shared callback, and the end sync differs between streams and
     * files. The previous channel, unless stopStream has already freed it, is stopped and freed
     * first. currentChannel is set after playing, so callbacks fired during start-up read the
     * previous value.
     */
    private synchronized void setupChannelAndPlay(int channel, BASS.SYNCPROC endSync) {
        // If the same handle comes back, it is not freed, so the channel about to play stays
        // valid.
        if (currentChannel != channel) {
            BASS.BASS_ChannelStop(currentChannel);
            BASS.BASS_StreamFree(currentChannel);
        }
        // Both ICY and Ogg metadata changes go to the shared callback, which reads tags from
        // currentChannel.
        BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_META, 0,
                metaSyncCallback, 0);
        BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_OGG_CHANGE, 0,
                metaSyncCallback, 0);
        BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_END, 0, endSync, 0);
        BASS.BASS_ChannelPlay(channel, false);

        // PLAYING is published only if the channel is already active right after the play call.
        if (BASS.BASS_ChannelIsActive(channel) == BASS.BASS_ACTIVE_PLAYING) {
            streamPlayerStatusSubject.onNext(StreamPlayerStatus.PLAYING);
        }

        currentChannel = channel;
    }

    @Override
    public void pauseFile() {
        isPaused = true;
        BASS.BASS_ChannelPause(currentChannel);
    }

    @Override
    public void resumeFile() {
        if (isPaused) {
            // Playing with restart set to false continues from the position where the channel was
            // paused.
            if (BASS.BASS_ChannelPlay(currentChannel, false)) {
                isPaused = false;
            } else {
                Log.i(BASS_LOGTAG, "Error Resuming.. Error Code " + BASS.BASS_ErrorGetCode());
            }
        }
    }

    @Override
    public Observable<Long> getCurrentPosMillisObs() {
        // Negative positions, which mark failed conversions, are mapped to null and then filtered
        // out. Each call builds a new chain on the shared subject.
        return currentPositionMillisPublish.map(new Func1<Long, Long>() {
            @Override
            public Long call(Long aLong) {
                return (aLong < 0) ? null : aLong;
            }
        }).filter(new NonNullFilter());
    }

    @Override
    public Observable<Long> getFileTotalLengthObservable() {
        // A new subscriber first receives the current length, which is 0 before any file has been
        // played; negative lengths are dropped.
        return fileTotalLengthSubject
                .map(new Func1<Tuple2<Long, Long>, Long>() {
                    @Override
                    public Long call(Tuple2<Long, Long> longLongTuple2) {
                        return (longLongTuple2.getB() > -1) ? longLongTuple2.getB() : null;
                    }
                }).filter(new NonNullFilter());
    }

    @Override
    public Observable<StreamPlayerStatus> getStreamPlayerStatusObservable() {
        return streamPlayerStatusObs;
    }

    @Override
    public void seekToPosition(int position) {
        // The argument is a number of seconds, converted to a byte offset for currentChannel;
        // neither BASS call's result is checked.
        long bytes = BASS.BASS_ChannelSeconds2Bytes(currentChannel, position);
        BASS.BASS_ChannelSetPosition(currentChannel, bytes, BASS.BASS_POS_BYTE);
    }

    @Override
    public Observable<Integer> getFileEndObservable() {
        return fileEndSubject;
    }

    private boolean initLibrary() {
        // This opens the default device (-1) at 44,100 Hz.
        if (!BASS.BASS_Init(-1, 44100, 0)) {
            switch (BASS.BASS_ErrorGetCode()) {
                // An earlier initialisation counts as success, so more than one player instance
                // can be constructed.
                case BASS.BASS_ERROR_ALREADY:
                    Log.e(BASS_LOGTAG, "Audio > Already Initialized");
                    return true;
                case 3:
                    Log.e(BASS_LOGTAG, "Audio > Missing Device Driver");
                    break;
                case BASS.BASS_ERROR_FORMAT:
                    Log.e(BASS_LOGTAG, "Audio > Not Supported Format");
                    break;
                case BASS.BASS_ERROR_MEM:
                    Log.e(BASS_LOGTAG, "Audio > Insufficient Memory");
                    break;
                case BASS.BASS_ERROR_DEVICE:
                    Log.e(BASS_LOGTAG, "Audio > Invalid Device");
                    break;
                case BASS.BASS_ERROR_DX:
                    Log.e(BASS_LOGTAG, "Audio > Missing DX or ALSA");
                    break;
                case 21:
                    Log.e(BASS_LOGTAG, "Audio > Missing 3D Support");
                    break;
                default:
                    Log.e(BASS_LOGTAG, "Audio > Unknown Error");
            }
            return false;

        } else {
            // This sets the HTTP user agent to the JVM's http.agent property, a 100 ms update
            // period, no pre-buffering before network playback starts, and a 5000 ms playback
            // buffer.
            BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, System.getProperty("http.agent"));
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_UPDATEPERIOD, 100);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, 5000);

            return true;
        }
    }

    /**
     * Runs on the timer's thread. Each tick publishes the position in milliseconds and the
     * metadata item for that position, which subscribeAODMetadataObs then turns into an ICY
     * string.
     */
    private void subscribeCurrentFilePositionObs(final int channel, final AODMetadata aodMetadata) {
        currentPositionSubscription =
                secondsTimerObs.subscribe(new LoggingSubscriber<Long>
                        ("CurrenPositionTimerObs") {
                    @Override
                    public void onNext(Long aLong) {
                        long bytes = BASS.BASS_ChannelGetPosition(channel, BASS.BASS_POS_BYTE);
                        long milliseconds = convertToMillis(channel, bytes);
                        currentPositionMillisPublish.onNext(milliseconds);
                        aodMetadataSubject.onNext(aodMetadata.getMetadataForPosition(milliseconds));
                    }
                });
    }

    /**
     * The fractional milliseconds are truncated by splitting the decimal string at the point. For
     * example, 12.3456 s becomes "12345.6" and then 12345, and -1 s becomes "-1000.0" and then
     * -1000.
     */
    private long convertToMillis(int channel, long bytes) {
        String[] longPieces = String.valueOf(BASS.BASS_ChannelBytes2Seconds(channel,
                bytes) * 1000).split("\\.");

        return Long.parseLong(longPieces[0]);
    }

    private void unsubscribeCurrentFilePositionObs() {
        // Unsubscribing an already unsubscribed Subscription has no effect, so the field can be
        // left set.
        if (currentPositionSubscription != null) {
            currentPositionSubscription.unsubscribe();
        }
    }

    /**
     * Reads META tags from currentChannel, not from the channel argument; a result that is not a
     * String is ignored.
     */
    private class MetaSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Object tags = BASS.BASS_ChannelGetTags(currentChannel, BASS.BASS_TAG_META);

            if (tags instanceof String) {
                Log.i(BASS_LOGTAG, "Icy " + tags);

                rawICYMetadataSubject.onNext((String) tags);
            }
        }
    }

    /**
     * When a live stream ends, this is reported as DROPPED, the same status used for a failed
     * start.
     */
    private class StreamEndSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.i(BASS_LOGTAG, "StreamEndSyncProc");
            streamPlayerStatusSubject.onNext(StreamPlayerStatus.DROPPED);
        }
    }

    /**
     * A file's end is reported separately from the monitor's FINISHED status.
     */
    private class FileEndSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.i(BASS_LOGTAG, "FileEndSyncProc");
            fileEndSubject.onNext(1);
        }
    }

    /**
     * Passed to both URL stream creations.
     */
    private class StreamDownloadCallback implements BASS.DOWNLOADPROC {

        @Override
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
            // Downloaded data is not used
        }
    }


}
