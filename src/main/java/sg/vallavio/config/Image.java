/*
 * Holds an image url with its pixel width and height, answers orientation questions from those two
 * numbers, and compares by all three.
 */
package sg.vallavio.config;

import java.io.Serializable;
import java.net.URL;

public class Image implements Serializable {
    private URL url;
    private int width;
    private int height;

    public Image() {
    }

    public Image(URL url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public URL getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUrlString() {
        return url == null ? null : url.toString();
    }

    /**
     * For any width and height exactly one of isLandscape, isSquare and isPortrait is true; a
     * default 0 by 0 Image counts as square.
     */
    public boolean isLandscape() {
        return width > height;
    }

    public boolean isSquare() {
        return width == height;
    }

    public boolean isPortrait() {
        return width < height;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            Image image = (Image) o;
            // Equal dimensions are a precondition for comparing urls at all.
            if (width == image.width && height == image.height) {
                // Dimensions are compared first; two null urls are equal.
                result = url == null ? image.url == null : url.equals(image.url);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // A null url, as the no-argument constructor leaves it, hashes as 0.
        int result = url == null ? 0 : url.hashCode();
        // Width and height are folded in after the url, so swapping them usually changes the hash,
        // for example 100 by 50 against 50 by 100.
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
