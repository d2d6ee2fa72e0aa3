package sg.vallavio.laylio.common.utils;

import android.net.Uri;

import sg.vallavio.utils.StringUtils;

public class SharingUtils {

    private String podcastWebPlayerEndpoint;

    public SharingUtils(final String podcastWebPlayerEndpoint) {
        // The endpoint is required because every sharing URL is built on top of it.
        if (podcastWebPlayerEndpoint == null || podcastWebPlayerEndpoint.isEmpty())
            throw new IllegalArgumentException("Cannot init with empty or null podcast web player endpoint");

        this.podcastWebPlayerEndpoint = podcastWebPlayerEndpoint;
    }

    /**
     * trackUrl must not be null; it, the title and coverUrl are URL-encoded, so their own query
     * parameters stay inside their values.
     */
    public Uri preparePodcastSharingUrl(final Uri trackUrl, final String trackTitle, final String coverUrl) {
        final StringBuilder urlBuilder = new StringBuilder();

        // Add endpoint and separator
        final Uri endpoint = Uri.parse(podcastWebPlayerEndpoint);

        // Picks the separator so that an endpoint that already has a query gets "&" and the one
        // without gets "?".
        if (endpoint.getQueryParameterNames().isEmpty()) {
            urlBuilder.append(endpoint).append("?");
        } else {
            urlBuilder.append(endpoint).append("&");
        }

        // Add track stream as parameter
        urlBuilder.append("trackUrl")
                .append("=")
                .append(StringUtils.URLEncode(trackUrl.toString()));

        // Add title if exists
        if (trackTitle != null && !trackTitle.isEmpty()) {
            urlBuilder.append("&trackTitle").
                    append("=").
                    append(StringUtils.URLEncode(trackTitle));
        }

        // Add cover image if exists
        if (coverUrl != null && !coverUrl.isEmpty()) {
            urlBuilder.append("&coverUrl").
                    append("=").
                    append(StringUtils.URLEncode(coverUrl));
        }

        // Parsing the assembled string gives an Uri whose query holds trackUrl, plus trackTitle
        // and coverUrl when they are non-empty.
        return Uri.parse(urlBuilder.toString());
    }
}
