/*
 * Sends a long URL as JSON {"longUrl": ...} to a configured shortening endpoint, optionally adding
 * a key query parameter. The "id" field of a successful response is parsed as the returned Uri. An
 * exception, a non-success status or a missing id returns the input Uri unchanged. The request
 * runs synchronously through OkHttp's execute, blocking the calling thread.
 */
package sg.vallavio.utils;

import android.net.Uri;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class URLShortenerHelper {
    private static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    private Uri apiEndpoint;
    private String apiKey;
    private OkHttpClient client;

    public URLShortenerHelper(Uri apiEndpoint, String apiKey) {
        // A null or empty apiKey is allowed; prepareShortenerApiUri then adds no key parameter.
        if (apiEndpoint == null) {throw new IllegalArgumentException("Cannot init with empty API");}
        this.apiEndpoint = apiEndpoint;
        this.apiKey = apiKey;
        client = new OkHttpClient();
    }

    public Uri generateShortUrl(Uri longUrl) {
        if(longUrl == null) throw new IllegalArgumentException("cannot perform shortener with null uri");

        Uri preparedShortenerApiUri = prepareShortenerApiUri(apiEndpoint, apiKey);
        ResponseBody body = null;

        try {
            RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, createJSONBody(longUrl).toString());

            Request request = new Request.Builder()
                    .url(preparedShortenerApiUri.toString())
                    .post(requestBody)
                    .build();

            Response response = client.newCall(request).execute();
            body = response.body();

            // A non-success status skips parsing and leaves longUrl as it was passed in.
            if(response.isSuccessful()) {
                //extract the short URL from JSON response
                String bodyResp = response.body().string();
                response.body().close();
                // optString returns "" when "id" is absent, and the check below treats that as no
                // result.
                String shortUrlId = new JSONObject(bodyResp).optString("id");

                if(shortUrlId != null && !shortUrlId.isEmpty()) {
                    longUrl = Uri.parse(shortUrlId);
                }
            }
        } catch (Exception e) {
            // Any exception, including IOException and JSONException, is printed, and the original
            // longUrl is returned.
            e.printStackTrace();
        } finally {
            // Closing in finally also covers the non-success status and exception paths.
            if(body != null) {
                try {
                    body.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return longUrl;
    }

    private JSONObject createJSONBody(Uri longUrl) {
        JSONObject params = new JSONObject();
        try {
            params.put("longUrl", longUrl.toString());
        } catch (JSONException e) {
            ; //not expected when putting a single string value
        }

        return params;
    }

    /**
     * The separator depends on whether the endpoint already has a query. An endpoint with no query
     * gains "?key=K", while one with "a=1" gains "&key=K". Without a key, only the trailing
     * separator is appended.
     */
    private Uri prepareShortenerApiUri(Uri originalUri, String apiKey) {
        StringBuilder builder = new StringBuilder();
        if(originalUri.getQueryParameterNames().isEmpty()) {
            builder.append(originalUri).append("?");
        } else {
            builder.append(originalUri).append("&");
        }
        if(apiKey != null && !apiKey.isEmpty()) {
            builder.append("key").append("=").append(apiKey);
        }

        return Uri.parse(builder.toString());
    }
}
