/*
 * Describes a DJ with text fields, a single image link, a list of images and a profile link, all
 * exposed through getters with no setters shown. Validity needs only the id and the name, while
 * equality and hashing compare every field, including the raw images list.
 */
package sg.vallavio.config.djs;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

/**
 * A DJ of a station or product. Valid with a non-empty id and a non-null name; the other fields
 * may be null.
 */
public class DJ implements Identifiable, Validatable {
    private String id;
    private String name;
    private String description;
    private String biography;
    private URL image;
    private List<Image> images;
    private URL link;

    public DJ() {
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBiography() {
        return biography;
    }

    /**
     * The single image, used when none of getImages() fits.
     */
    public URL getImage() {
        return image;
    }

    /**
     * A null list is returned as a new empty list, so callers can iterate without a null check.
     */
    public List<Image> getImages() {
        // The empty list is a new instance on each call, so adding to it changes nothing stored; a
        // stored list is returned as is.
        return images == null ? new ArrayList<Image>() : images;
    }

    public URL getLink() {
        return link;
    }

    @Override
    public boolean isValid() {
        // An empty name passes, unlike an empty id; description, biography, images and links are
        // not checked.
        return id != null && !id.isEmpty() && name != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DJ dj = (DJ) o;

        if (id != null ? !id.equals(dj.id) : dj.id != null) return false;
        if (name != null ? !name.equals(dj.name) : dj.name != null) return false;
        if (description != null ? !description.equals(dj.description) : dj.description != null) return false;
        if (biography != null ? !biography.equals(dj.biography) : dj.biography != null) return false;
        if (image != null ? !image.equals(dj.image) : dj.image != null) return false;
        // Compares the stored field, not getImages(), so a null list and an empty list are not
        // equal here, although both getters return empty lists.
        if (images != null ? !images.equals(dj.images) : dj.images != null) return false;
        return link != null ? link.equals(dj.link) : dj.link == null;
    }

    @Override
    public int hashCode() {
        // Hashes the seven fields in the same order that equals compares them, with 0 for each
        // null, so equal DJs get equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (biography != null ? biography.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        return result;
    }
}
