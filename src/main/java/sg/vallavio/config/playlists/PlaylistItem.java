package sg.vallavio.config.playlists;

import java.io.Serializable;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.UUID;

import sg.vallavio.config.Validatable;

/**
 * One playable entry of a playlist: the audio url, a web link and an image. Valid with a non-null
 * title and url.
 */
public class PlaylistItem implements Serializable, Validatable {
    private String title;
    private URL url;
    private URL link;
    private URL image;

    public PlaylistItem() {
    }

    public String getTitle() {
        return title;
    }

    /**
     * The address of the audio file.
     */
    public URL getUrl() {
        return url;
    }

    /**
     * Null when there is no url; getUrlStringUUID calls this and then throws on the null.
     */
    public String getUrlString() {
        return url == null ? null : url.toString();
    }

    /**
     * A name-based UUID of the url string, so the same file always gets the same UUID; downloads
     * and stored metadata are keyed by it. Throws when there is no url.
     */
    public UUID getUrlStringUUID() {
        // nameUUIDFromBytes gives a version 3 UUID built from an MD5 of the bytes; UTF-8 is named
        // so the bytes, and the UUID, do not depend on the device's default charset.
        return UUID.nameUUIDFromBytes(getUrlString().getBytes(Charset.forName("UTF-8")));
    }

    public String getLinkString() {
        return link == null ? null : link.toString();
    }

    public URL getImage() {
        return image;
    }

    public String getImageUrlString() {
        return image == null ? null : image.toString();
    }

    /**
     * link and image may be null in a valid item.
     */
    @Override
    public boolean isValid() {
        return title != null && url != null;
    }

    /**
     * All four fields take part, so items with the same url but different titles are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaylistItem that = (PlaylistItem) o;

        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (link != null ? !link.equals(that.link) : that.link != null) return false;
        return image != null ? image.equals(that.image) : that.image == null;
    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        return result;
    }
}
