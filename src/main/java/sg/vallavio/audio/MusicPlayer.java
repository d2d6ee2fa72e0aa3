/*
 * Routes play, pause and stop requests for stations and playlist items to Player. It keeps the
 * last handled request in lastEvent, so a repeated command is dropped and playing a paused file
 * again resumes it instead of restarting it. Each request becomes a PlayerEvent whose URI has
 * first been passed through the Adswizz URI builders. Events compare equal only when they share a
 * class and a URI. Playlist items use a downloaded local copy found through DownloadManagerOps
 * when one exists, and the remote URL otherwise. The metadata stream from Player is also parsed
 * here, once into AdswizzInfo values and once into Song values.
 */
package sg.vallavio.audio;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.AODStorage;
import sg.vallavio.AodStorageException;
import sg.vallavio.DownloadManagerOps;
import sg.vallavio.NonNullFilter;
import sg.vallavio.adwizz.AODMetadata;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.adwizz.AdswizzInfo;
import sg.vallavio.adwizz.AdswizzInfoCreationException;
import sg.vallavio.audio.bass.Player;
import sg.vallavio.common.data.Song;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.integration.ValidItemFilter;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.StringUtils;

/**
 * Thin layer over Player that drops repeated commands by comparing each request with the last
 * event it handled, so the same play, pause or stop twice in a row reaches the player once.
 */
public class MusicPlayer {

    /**
     * These are compared with Uri.getScheme() by exact, case-sensitive equals to choose network or
     * local playback; a URI with any other scheme is not played at all.
     */
    private static final String FILE_PREFIX = "file";
    private static final String HTTP_PREFIX = "http";
    private static final String HTTPS_PREFIX = "https";
    /**
     * Starts as a stop event, so a first stop() makes no player call. Every public command
     * replaces it, and each play and pause path reads it to decide what the player must do.
     */
    private PlayerEvent lastEvent = new PlayerStopEvent();
    private final Player streamPlayer;
    private Context context;
    /**
     * Holds the most recent local-copy lookup; play and pause overwrite it and then read it within
     * the same call.
     */
    private Result<String> result;
    private final DownloadManagerOps ops;

    public MusicPlayer(Player streamPlayer, Context context) {
        this.streamPlayer = streamPlayer;
        this.context = context;
        ops = new DownloadManagerOps(context);
    }

    public void play(Station station, AdswizzConfiguration adswizzConfiguration) {
        MusicPlayer.PlayStationEvent mpe = new MusicPlayer.PlayStationEvent(station, adswizzConfiguration);
        play(mpe);
    }

    public void play(Station station) {
        MusicPlayer.PlayStationEvent mpe = new MusicPlayer.PlayStationEvent(station);
        play(mpe);
    }

    /**
     * The downloaded copy is used when the lookup by the item's UUID succeeds, and the remote URL
     * otherwise. In both cases the URI is rewritten by constructAODUriWithAdswizzConfig inside the
     * PlayFileEvent constructor.
     */
    public void play(PlaylistItem playlistItem, AdswizzConfiguration adswizzConfiguration) {
        result = ops.getLocalUriByUUID(playlistItem.getUrlStringUUID());
        if (result.isSuccessful()) {
            try {
                // A downloaded copy plays from its local URI together with the stored metadata; if
                // reading that metadata throws, the error is reported and it plays without it.
                play(new MusicPlayer.PlayFileEvent(Uri.parse(result.get()), adswizzConfiguration), new AODStorage(context).readAODMetadata(playlistItem.getUrlStringUUID()));
            } catch (AodStorageException e) {
                e.printStackTrace();
                play(new MusicPlayer.PlayFileEvent(Uri.parse(result.get()), adswizzConfiguration));
            }
        } else
            play(new MusicPlayer.PlayFileEvent(Uri.parse(playlistItem.getUrlString()), adswizzConfiguration));
    }

    /**
     * Takes the remote URL from getUrl(), with no local-copy lookup and no Adswizz rewrite, and
     * plays it with empty metadata.
     */
    public void play(PlaylistItem playlistItem) {
        MusicPlayer.PlayFileEvent mpe = new MusicPlayer.PlayFileEvent(Uri.parse(playlistItem.getUrl().toString()));
        play(mpe);
    }

    private void play(PlayFileEvent mpe) {
        play(mpe, new AODMetadata(new ArrayList<>()));
    }

    /**
     * Works in two passes over lastEvent. The first pass stops any differing playback that is not
     * a pause, and stop() then sets lastEvent to a stop event, so the second pass only ever meets
     * a pause or a stop. Example: after pausing A, playing A resumes it and playing B stops A and
     * starts B; while A is playing, playing A again changes nothing.
     */
    private void play(PlayFileEvent mpe, AODMetadata aodMetadata) {
        if (!mpe.equals(lastEvent)) {
            if (!(lastEvent instanceof PlayerPauseEvent)) {
                stop();
            }
        }

        if(!mpe.equals(lastEvent)) {
            if(lastEvent instanceof PlayerPauseEvent) {
                // A pause event never equals a file event, so this URI comparison is what tells a
                // resume apart from a new file.
                if(mpe.getUri().equals(lastEvent.getUri()))
                    streamPlayer.resumeFile();
                else {
                    // The paused file is stopped here, because stop() was skipped above while the
                    // last event was a pause.
                    streamPlayer.stopStream();
                    streamPlayerPlayFile(mpe, aodMetadata);
                }
            }

            if(lastEvent instanceof PlayerStopEvent) {
                streamPlayerPlayFile(mpe, aodMetadata);
            }
        }
        // Recorded even when nothing was sent to the player, so the next call compares against
        // this request.
        lastEvent = mpe;
    }

    /**
     * A station never resumes. Any differing request starts playStream, and stop() runs first
     * unless the last event was a pause.
     */
    private void play(PlayStationEvent mpe) {
        if (!mpe.equals(lastEvent)) {
            if (!(lastEvent instanceof PlayerPauseEvent)) {
                stop();
            }
        }

        if(!mpe.equals(lastEvent)) {
            streamPlayer.playStream(mpe.getUri());
        }
        lastEvent = mpe;
    }

    /**
     * Only http and https go to playNetworkFile, which takes no metadata; a file scheme plays
     * locally with the metadata passed in.
     */
    private void streamPlayerPlayFile(PlayerEvent pe, AODMetadata aodMetadata) {
        if (pe.getUri().getScheme().equals(HTTP_PREFIX) || pe.getUri().getScheme().equals(HTTPS_PREFIX)) {
            streamPlayer.playNetworkFile(pe.getUri());
        }
        else if (pe.getUri().getScheme().equals(FILE_PREFIX)) {
            streamPlayer.playLocalFile(pe.getUri(), aodMetadata);
        }
    }

    public Observable<Player.StreamPlayerStatus> getMusicPlayerEventObservable() {
        return streamPlayer.getStreamPlayerStatusObservable();
    }

    public Observable<Integer> getFileEndObservable() {
        return streamPlayer.getFileEndObservable();
    }

    public Observable<Long> getFileCurrentPositionObservable() {
        return streamPlayer.getCurrentPosMillisObs();
    }

    public Observable<Long> getFileTotalLengthObservable() {
        return streamPlayer.getFileTotalLengthObservable();
    }

    public void seekToFilePosition(int pos) {
        streamPlayer.seekToPosition(pos);
    }

    /**
     * stopStream is sent only when the last event was not already a stop, so repeated stops reach
     * the player once. Afterwards both play paths see a stop and start fresh.
     */
    public void stop() {
        MusicPlayer.PlayerEvent pe = new MusicPlayer.PlayerStopEvent();
        if (!pe.equals(lastEvent)) {
            streamPlayer.stopStream();
        }
        lastEvent = pe;
    }

    /**
     * Chooses the URI the same way as play(PlaylistItem, AdswizzConfiguration): the local copy
     * when the UUID lookup succeeds, otherwise the remote URL. A later play of the same item then
     * produces the same URI and resumes instead of restarting.
     */
    public void pause(PlaylistItem playlistItem, AdswizzConfiguration adswizzConfiguration) {
        Uri uri = Uri.parse(playlistItem.getUrlString());
        PlayerEvent pe;
        result = ops.getLocalUriByUUID(playlistItem.getUrlStringUUID());
        if (result.isSuccessful()) {
            if (adswizzConfiguration != null)
                pe = new MusicPlayer.PlayerPauseEvent(Uri.parse(result.get()), adswizzConfiguration);
            else
                pe = new MusicPlayer.PlayerPauseEvent(Uri.parse(result.get()));
        } else {
            if (adswizzConfiguration != null)
                pe = new MusicPlayer.PlayerPauseEvent(uri, adswizzConfiguration);
            else
                pe = new MusicPlayer.PlayerPauseEvent(uri);
        }

        // The player is told to pause only when the last event was a file; after a station or a
        // stop, the pause is only recorded.
        if (!pe.equals(lastEvent)) {
            if (lastEvent instanceof MusicPlayer.PlayFileEvent) {
               streamPlayer.pauseFile();
            }
        }
        lastEvent = pe;
    }

    public void pause(PlaylistItem playlistItem) {
        pause(playlistItem, null);
    }

    /**
     * distinctUntilChanged skips back-to-back repeats of the same raw metadata string, so each
     * change is parsed once. Strings that yield no AdswizzInfo map to null before NonNullFilter is
     * applied.
     */
    public Observable<AdswizzInfo> getAdswizzInfoObservable() {
        return streamPlayer.getMetadataObservable().distinctUntilChanged().map(new Func1<String, AdswizzInfo>() {
            @Override
            public AdswizzInfo call(String metadata) {
                Log.i("meta", metadata);
                return getAdswizzInfoFromRawMetadata(metadata);
            }
        }).filter(new NonNullFilter());

    }

    /**
     * Parses semicolon-separated key=value metadata with quotes removed; returns null for null or
     * empty input or when AdswizzInfo rejects the values. Missing keys keep an empty string or
     * zero.
     */
    public AdswizzInfo getAdswizzInfoFromRawMetadata(String meta) {
        AdswizzInfo adswizzInfo = null;
        if (meta != null && !meta.isEmpty()) {
            String adswizzContext = "";//adswizz details
            int duration = 0;//length of item
            String insertionType = "";
            // Example:
            // metadata=adswizzContext='ctx';durationMilliseconds='3000';insertionType='spot'
            // splits into three pieces, which after quote removal give context ctx, duration 3000
            // and insertion type spot.
            String[] stringSplit = meta.split(";");
            for (String stringSplitElement : stringSplit) {
                stringSplitElement = stringSplitElement.replace("'","");
                if (stringSplitElement.startsWith("metadata=adswizzContext=")) {
                    adswizzContext = stringSplitElement.replace("metadata=adswizzContext=", "");
                } else if (stringSplitElement.startsWith("durationMilliseconds=")) {
                    // An empty or non-numeric duration keeps 0, which AdswizzInfo rejects.
                    try {
                        duration = Integer.parseInt(stringSplitElement.replace("durationMilliseconds=", ""));
                    } catch (NumberFormatException ignore) {}
                } else if (stringSplitElement.startsWith("insertionType=")) {
                    insertionType = stringSplitElement.replace("insertionType=", "");
                }
            }
            try {
                adswizzInfo = new AdswizzInfo(adswizzContext, duration, insertionType);
            } catch (AdswizzInfoCreationException ignore) {}
        }
        return adswizzInfo;
    }

    /**
     * Takes the second semicolon-separated piece and strips its quotes. It URL-decodes the text,
     * removes StreamUrl= so that only a JSON object remains, and passes that object's current_song
     * entry to Song.
     */
    public Observable<Song> getSongsObservable() {
        return streamPlayer.getMetadataObservable().distinctUntilChanged().map(new Func1<String, Song>() {
            @Override
            public Song call(String s) {
                Song song;
                try {
                    String[] stringSplit = s.split(";");
                    JSONObject jsonObject = new JSONObject(StringUtils.URLDecode(stringSplit[1].replace("'", "")).replace("StreamUrl=", ""));
                    song = new Song(jsonObject.optJSONObject("current_song"));
                } catch (Exception e) {
                    // Any exception, such as fewer than two pieces or invalid JSON, yields a
                    // placeholder song with id empty.song.id instead of an error on the stream.
                    song = new Song("empty.song.id", "", "");
                }
                return song;
            }
        }).filter(new NonNullFilter()).filter(new ValidItemFilter<Song>());
    }

    /**
     * Parses the station's stream URI. The URI is rewritten by prepareStreamUri only when both the
     * configuration and its params are non-null.
     */
    public Uri constructStreamUriWithAdswizzConfig(Station station, AdswizzConfiguration adswizzConfiguration) {
        Uri stationUri = Uri.parse(station.getStream().getUriString());
        if (adswizzConfiguration != null && adswizzConfiguration.getParams() != null)
            stationUri = adswizzConfiguration.getParams().prepareStreamUri(Uri.parse(station.getStream().getUriString()));
        return stationUri;
    }

    /**
     * Returns defaultUri unchanged unless both the configuration and its params are non-null; the
     * event constructors pass null to keep a URI as it is.
     */
    public Uri constructAODUriWithAdswizzConfig(Uri defaultUri, AdswizzConfiguration adswizzConfiguration) {
        Uri aodUri = defaultUri;
        if (adswizzConfiguration != null && adswizzConfiguration.getParams() != null)
            aodUri = adswizzConfiguration.getParams().prepareAodFileUri(defaultUri);
        return aodUri;
    }

    /**
     * These event types are non-static inner classes. Their subclass constructors call the
     * enclosing player's URI builders, so each event needs a MusicPlayer instance.
     */
    public abstract class PlayerEvent {
        private Uri uri;

        public PlayerEvent(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        /**
         * Equal only for the same runtime class and equal URIs. A pause and a play of one URI
         * therefore differ, while all stop events, whose URI is null, are equal to each other.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PlayerEvent that = (PlayerEvent) o;

            return uri != null ? uri.equals(that.uri) : that.uri == null;

        }

        @Override
        public int hashCode() {
            return uri != null ? uri.hashCode() : 0;
        }
    }

    public class PlayerStopEvent extends PlayerEvent {
        public PlayerStopEvent() {
            super(null);
        }
    }

    public class PlayFileEvent extends PlayerEvent {
        public PlayFileEvent(Uri uri) {
            super(constructAODUriWithAdswizzConfig(uri, null));
        }

        public PlayFileEvent(Uri uri, AdswizzConfiguration adswizzConfiguration) {
            super(constructAODUriWithAdswizzConfig(uri, adswizzConfiguration));
        }
    }

    /**
     * Station and configuration are kept only for the getters and take no part in equals, so two
     * stations that produce the same URI count as the same request.
     */
    public class PlayStationEvent extends PlayerEvent {
        private Station station;
        private AdswizzConfiguration adswizzConfiguration;

        public PlayStationEvent(Station station, AdswizzConfiguration adswizzConfiguration) {
            super(constructStreamUriWithAdswizzConfig(station, adswizzConfiguration));
            this.station = station;
            this.adswizzConfiguration = adswizzConfiguration;
        }

        public PlayStationEvent(Station station) {
            super(constructStreamUriWithAdswizzConfig(station, null));
            this.station = station;
        }

        public Station getStation() {
            return station;
        }

        public AdswizzConfiguration getAdswizzConfiguration() {
            return adswizzConfiguration;
        }
    }

    public class PlayerPauseEvent extends PlayerEvent {
        public PlayerPauseEvent(Uri uri, AdswizzConfiguration adswizzConfiguration) {
            super(constructAODUriWithAdswizzConfig(uri, adswizzConfiguration));
        }

        public PlayerPauseEvent(Uri uri) {
            super(constructAODUriWithAdswizzConfig(uri, null));
        }
    }
}
