/*
 * Holds an album's id, title and photos; isValid accepts it without a title, and equals compares
 * all three fields, the photo list element by element.
 */
package sg.vallavio.config.photos;

import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Validatable;

/**
 * An album of photos; valid with a non-empty id and a non-null photo list.
 */
public class PhotoAlbum implements Identifiable, Validatable {
    private String id;
    private String title;
    private List<Photo> photos;

    public PhotoAlbum() {
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    @Override
    public boolean isValid() {
        // An empty photo list passes and only null fails; the photos themselves are not checked.
        return id != null && !id.isEmpty() && photos != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoAlbum that = (PhotoAlbum) o;

        // List.equals compares photos in order, so the same photos in another order make a
        // different album.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return photos != null ? photos.equals(that.photos) : that.photos == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal albums hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (photos != null ? photos.hashCode() : 0);
        return result;
    }
}
