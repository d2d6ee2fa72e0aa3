package sg.vallavio.adwizz;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.common.data.Song;
import sg.vallavio.utils.StringUtils;

/**
 * Requests companion ads (HTML for the 300x250 slot) from the ad server. The configured AFR base
 * URL ends with its zone id parameter (e.g. "https://host/afr?zoneid="), so the zone id is
 * appended to it, followed by the request details and the listener's ad params.
 */
public class AdswizzAfrClient {

    private final OkHttpClient client = new OkHttpClient();

    /**
     * For an ad announced in the stream: uses the zone named by its insertion type, or the
     * fallback zone when there is no such zone, and passes the ad's context on.
     */
    public String constructAfrRequestUrl(AdswizzInfo info, AdswizzConfiguration configuration) {
        AdswizzZones zones = configuration.getZones();
        // The insertion type must match a zone name exactly as the metadata gives it.
        Zone zone = zones.getZonesMap().get(info.getInsertionType());
        if (zone == null) {
            zone = zones.getFallbackZone();
        }

        return zones.getAfrBaseUrl() + zone.get300x250ImgZone()
                + "&context=" + StringUtils.URLEncode(info.getAdswizzContext())
                + "&" + configuration.getParams().getUrlencodedStreamingParamsString();
    }

    /**
     * For a song from the stream metadata: uses the on-song-metadata zone and passes the artist
     * and track on.
     */
    public String constructAfrRequestUrl(Song song, AdswizzConfiguration configuration) {
        AdswizzZones zones = configuration.getZones();

        // Same URL shape as above, with artist and track in place of context. Both are
        // URL-encoded, so an '&' in a title stays inside its value.
        return zones.getAfrBaseUrl() + zones.getOnMetadataZone().get300x250ImgZone()
                + "&artist=" + StringUtils.URLEncode(song.getArtist())
                + "&track=" + StringUtils.URLEncode(song.getTrack())
                + "&" + configuration.getParams().getUrlencodedStreamingParamsString();
    }

    /**
     * Fetches the companion HTML. Blocks on the network, so call it off the main thread.
     *
     * @throws IOException on a network failure or a response other than 2xx
     */
    public String getAfrResponse(String url) throws IOException {
        // The caller has nothing to close: the body is closed on failure and consumed by string()
        // on success.
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            // Only the status code goes into the message; the body is discarded.
            throw new IOException("AFR request failed with HTTP " + response.code());
        }
        return response.body().string();
    }
}
