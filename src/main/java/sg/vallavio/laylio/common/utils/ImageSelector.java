package sg.vallavio.laylio.common.utils;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Image;
import sg.vallavio.config.news.FeedImage;
import sg.vallavio.utils.ImageFinder;

public class ImageSelector {

    /**
     * Select a URL for a playlist to display. If the playlist URL exists, it will be selected. Otherwise channel URL will be selected
     */
    public static URL selectPlaylistDisplayImage(final URL playlistUrl, final URL channelUrl) {
        if (playlistUrl != null) {
            return playlistUrl;
        }

        return channelUrl;
    }

    /**
     * Returns the best-fitting image for the size; when nothing is found, or the list is empty,
     * the fallback is used, which may be null.
     */
    public static URL getDisplayImageURL(final List<Image> images, final int width, final int height, final URL fallbackURL) {
        URL displayedImage = fallbackURL;

        // With no images the finder is skipped entirely; the same fallback is also returned when
        // fallbackURL is null.
        if (images.isEmpty() && fallbackURL != null) {
            return fallbackURL;
        }

        if (!images.isEmpty()) {
            final ImageFinder imageFinder = new ImageFinder(images);

            final Image image = imageFinder.findImage(width, height);

            // A null result from the finder keeps the fallback rather than returning null
            // outright.
            if (image != null)
                displayedImage = image.getUrl();
        }

        return displayedImage;
    }

    /**
     * Select a display image of the given size from the images. If none is found, the feed image URL is used,
     * and if there is no feed image either, null is returned.
     */
    public static URL getFeedDisplayImageURL(final List<Image> images, final int width, final int height, final FeedImage feedImage) {
        if (feedImage != null) {
            return getDisplayImageURL(images, width, height, feedImage.getUrl());
        } else {
            return getDisplayImageURL(images, width, height, null);
        }
    }
}
