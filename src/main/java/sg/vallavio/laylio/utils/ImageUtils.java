/*
 * Chooses one image for a content list through ImageFinder and returns its URL, either as a URL or
 * as a string.
 */
package sg.vallavio.laylio.utils;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Image;
import sg.vallavio.utils.ImageFinder;

public class ImageUtils {

    public static URL getUrlForContentListImage(List<Image> images) {
        ImageFinder imageFinder = new ImageFinder(images.toArray(new Image[0]));
        // When findImage returns null, the result is a null URL, and the string variant passes
        // that null on.
        final Image image = imageFinder.findImage(200, 50);
        return image == null ? null : image.getUrl();
    }

    public static String getUrlStringForContentListImage(List<Image> images) {
        final URL url = getUrlForContentListImage(images);
        return url == null ? null : url.toString();
    }
}
