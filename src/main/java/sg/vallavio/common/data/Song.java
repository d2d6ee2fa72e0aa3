/*
 * Holds one song's metadata and moves it to and from org.json objects. The JSON constructor reads
 * each key with optString. It turns a cover URL that will not parse into null and a duration that
 * will not parse into 0. toJSON writes the same keys back. getLongValue does the lenient number
 * conversion for duration and is public for other callers. isValid needs a non-empty id plus
 * non-null artist and track, and equals and hashCode cover all eight fields.
 */
package sg.vallavio.common.data;

import java.io.Serializable;
import java.net.URL;

import org.json.JSONObject;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Validatable;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.JSONUtils;

/** Class representing a song object */
public class Song implements Serializable, Identifiable, Validatable {

    private static final long serialVersionUID = 2724173426214820686L;

    private final String id;
    private final String artist;
    private final String track;
    private final String clipUrl;
    private final long duration;
    private final String album;
    private final String lyrics;

    /**
     * The only non-final instance field; null means no cover, which getCoverUrl reports as an
     * empty string.
     */
    private URL coverUrl;

    @Override
    public String getId() {
        return id;
    }

    /**
     * Fills the other fields with empty strings, zero duration and no cover; the three arguments
     * are not checked, so isValid can be false.
     */
    public Song(String id, String artist, String track){
        this.id = id;
        this.artist = artist;
        this.track = track;
        this.album = "";
        this.coverUrl = null;
        this.duration = 0;
        this.clipUrl = "";
        this.lyrics = "";
    }

    /**
     * optString gives "" for a missing key, so an absent coverUrl makes new URL("") throw and
     * leaves the cover null; a numeric duration such as 120 arrives as "120" and parses to 120,
     * while 120.5 becomes 0.
     */
    public Song(JSONObject json){
        id = StringUtils.EmptyIfNull(json.optString("id"));
        artist = StringUtils.EmptyIfNull(json.optString("artist"));
        track = StringUtils.EmptyIfNull(json.optString("track"));
        try {
            this.coverUrl = new URL(json.optString("coverUrl"));
        } catch (Exception e) {
            this.coverUrl = null;
        }
        this.clipUrl = StringUtils.EmptyIfNull(json.optString("clipUrl"));
        this.duration = getLongValue(json.optString("duration"));
        this.album = StringUtils.EmptyIfNull(json.optString("album"));
        this.lyrics = StringUtils.EmptyIfNull(json.optString("lyrics"));
    }

    public String getArtist() {
        return artist;
    }

    public String getTrack() {
        return track;
    }

    public String getAlbum() {
        return album;
    }

    public long getDuration() {
        return duration;
    }

    public String getCoverUrl() {
        return coverUrl == null ? "" : coverUrl.toString();
    }

    public URL getRawCoverUrl() {
        return coverUrl;
    }

    public String getClipUrl() { return clipUrl; }

    public String getLyrics() {
        return lyrics;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", JSONUtils.toJSON(id));
            jsonObject.put("artist", JSONUtils.toJSON(artist));
            jsonObject.put("track", JSONUtils.toJSON(track));
            jsonObject.put("coverUrl", JSONUtils.toJSON(coverUrl));
            jsonObject.put("clipUrl", JSONUtils.toJSON(clipUrl));
            // A negative duration, e.g. -5, is written as 0.
            jsonObject.put("duration", duration >= 0 ? duration : 0);
            jsonObject.put("album", JSONUtils.toJSON(album));
            jsonObject.put("lyrics", JSONUtils.toJSON(lyrics));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Song song = (Song) o;

        if (duration != song.duration) return false;
        if (id != null ? !id.equals(song.id) : song.id != null) return false;
        if (artist != null ? !artist.equals(song.artist) : song.artist != null)
            return false;
        if (track != null ? !track.equals(song.track) : song.track != null)
            return false;
        if (album != null ? !album.equals(song.album) : song.album != null)
            return false;
        if (coverUrl != null ? !coverUrl.equals(song.coverUrl) : song.coverUrl != null)
            return false;
        if (clipUrl != null ? !clipUrl.equals(song.clipUrl) : song.clipUrl != null)
            return false;
        return lyrics != null ? lyrics.equals(song.lyrics) : song.lyrics == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        result = 31 * result + (track != null ? track.hashCode() : 0);
        result = 31 * result + (album != null ? album.hashCode() : 0);
        // Folds the 64-bit duration into an int by XOR of its two halves, e.g. 2^32 + 1 gives 2^32
        // ^ 1 = 2^32, which casts to 0.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (coverUrl != null ? coverUrl.hashCode() : 0);
        result = 31 * result + (clipUrl != null ? clipUrl.hashCode() : 0);
        result = 31 * result + (lyrics != null ? lyrics.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isValid() {
        return this.artist != null && this.id != null && !this.id.isEmpty() && this.track != null;
    }


    /**
     * Calls the strict variant with no exception supplied, so any value that cannot be read, such
     * as "abc" or a Double, yields 0.
     */
    public static long getLongValue(Object obj) {
        try {
            return getLongValue(obj, null);
        } catch (Exception fail) {
            return 0L;
        }
    }


    /**
     * Accepts only the exact classes Long, Integer and String: "42" gives 42 and Integer 7 gives
     * 7. A null input or an unparsable string throws ex when one is given and otherwise gives 0.
     * Any other type, such as a Double, gives 0 even when ex is given.
     */
    public static <T extends Exception> long getLongValue(Object obj, T ex) throws T {
        long result = 0L;
        if (obj == null) {
            if (ex != null) throw ex;
        } else if (Long.class.equals(obj.getClass())) {
            result = (Long) obj;
        } else if (Integer.class.equals(obj.getClass())) {
            result =  ((Integer) obj).longValue();
        } else if (String.class.equals(obj.getClass())) {
            try {
                result = Long.parseLong((String) obj);
            } catch (Exception fail) {
                if (ex != null) throw ex;
            }
        }
        return result;
    }


}
