/*
 * Pairs a photo title with its image address; both may be null and both decide equality.
 */
package sg.vallavio.config.photos;

import java.net.URL;

/**
 * One photo of an album.
 */
public class Photo {
    private String title;
    private URL image;

    public Photo() {
    }

    public String getTitle() {
        return title;
    }

    public URL getImage() {
        return image;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Photo photo = (Photo) o;

        if (title != null ? !title.equals(photo.title) : photo.title != null) return false;
        // Null matches null for the image, as for the title.
        return image != null ? image.equals(photo.image) : photo.image == null;
    }

    @Override
    public int hashCode() {
        // For a title of "a" and no image this gives 97 * 31 + 0 = 3007.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (image != null ? image.hashCode() : 0);
        return result;
    }
}
