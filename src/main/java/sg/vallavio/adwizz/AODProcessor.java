package sg.vallavio.adwizz;

import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network helpers for audio-on-demand files with inserted ads. Both calls block on the network,
 * so call them off the main thread.
 */
public class AODProcessor {

    private static final String LOG_TAG = "AODProcessor";
    /**
     * The companion metadata of a file is served next to it: the file's URL with this appended to
     * its path, query unchanged.
     */
    private static final String METADATA_PATH_SUFFIX = ".metadata.json";
    private static final String POSITION_KEY = "position";
    private static final String METADATA_KEY = "metadata";

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Requests the file and returns the URI its redirects end at, so that playback, download and
     * metadata all use the same final file. On a network failure the given URI is returned.
     */
    public Uri getAODRedirect(Uri aodUri) {
        try {
            // OkHttp follows redirects by default, so response.request() is the last request it
            // made.
            Response response = client.newCall(new Request.Builder().url(aodUri.toString()).build()).execute();
            // Only the final URL is needed, so the body is not read.
            response.body().close();
            // For example, after a 302 this is the Location target, not aodUri.
            return Uri.parse(response.request().urlString());
        } catch (IOException e) {
            Log.w(LOG_TAG, "AOD redirect failed for " + aodUri, e);
            return aodUri;
        }
    }

    /**
     * Fetches the file's companion metadata, a JSON array of {"position": ms, "metadata": text}
     * objects (see AODMetadataItem). A file without metadata (any response other than 2xx), a
     * network failure or a malformed document gives empty metadata.
     */
    public AODMetadata fetchCompanionMetadata(Uri aodUri) {
        Uri metadataUri = aodUri.buildUpon()
                .encodedPath(aodUri.getEncodedPath() + METADATA_PATH_SUFFIX)
                .build();
        // This list is filled only on the success path. The catch builds a new empty list, so a
        // partly parsed list is never returned.
        List<AODMetadataItem> items = new ArrayList<>();
        try {
            Response response = client.newCall(new Request.Builder().url(metadataUri.toString()).build()).execute();
            if (!response.isSuccessful()) {
                // The body is closed unread so that the connection is released.
                response.body().close();
                return new AODMetadata(items);
            }
            // string() reads the whole body and closes it.
            JSONArray jsonArray = new JSONArray(response.body().string());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A missing or non-numeric field throws JSONException, which discards the whole
                // document, including items that were already parsed.
                items.add(new AODMetadataItem(jsonObject.getInt(POSITION_KEY), jsonObject.getString(METADATA_KEY)));
            }
            return new AODMetadata(items);
        } catch (IOException | JSONException e) {
            Log.w(LOG_TAG, "AOD metadata failed for " + metadataUri, e);
            return new AODMetadata(new ArrayList<>());
        }
    }
}
