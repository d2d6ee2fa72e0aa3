/*
 * Wraps the one image URL a feed declares, compared by that URL alone.
 */
package sg.vallavio.config.news;

import java.net.URL;

/**
 * The image a news feed announces for itself.
 */
public class FeedImage {
    private URL url;

    public FeedImage() {
    }

    public URL getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeedImage feedImage = (FeedImage) o;

        // Two images without a URL count as equal.
        return url != null ? url.equals(feedImage.url) : feedImage.url == null;
    }

    @Override
    public int hashCode() {
        // A missing URL hashes to 0.
        return url != null ? url.hashCode() : 0;
    }
}
