/*
 * Holds a playlist as read-only data and decides whether it can be used: isValid checks the
 * playlist's own id, title and item list and then asks each item in turn. equals and hashCode
 * cover all seven fields, the language array by content.
 */
package sg.vallavio.config.playlists;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

/**
 * A playlist of podcasts or songs. Valid with a non-empty id, a non-null title and items that are
 * all valid; cover, description, images and languages may be missing.
 */
public class Playlist implements Identifiable, Validatable {
    private String id;
    private String title;
    private String description;
    private URL coverUrl;
    private List<Image> images;
    private List<PlaylistItem> items;
    /**
     * May be null; getLanguages returns this array itself, so changes made to it show in the
     * playlist.
     */
    private String[] languages;

    public Playlist() {
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public URL getCoverUrl() {
        return coverUrl;
    }

    /**
     * A null list is returned as a new empty list, so callers can iterate without a null check.
     */
    public List<Image> getImages() {
        // The empty list is created anew on each call and is not kept.
        return images == null ? new ArrayList<Image>() : images;
    }

    public List<PlaylistItem> getItems() {
        return items;
    }

    public String[] getLanguages() {
        return languages;
    }

    @Override
    public boolean isValid() {
        // Checks the playlist's own fields before looking at any item; an empty title or
        // description is allowed, an empty id is not.
        if (id == null || id.isEmpty() || title == null || items == null) {
            return false;
        }
        // Stops at the first invalid item; an empty item list is valid, so a playlist with no
        // entries passes.
        for (PlaylistItem item : items) {
            if (!item.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Playlist playlist = (Playlist) o;

        if (id != null ? !id.equals(playlist.id) : playlist.id != null) return false;
        if (title != null ? !title.equals(playlist.title) : playlist.title != null) return false;
        if (description != null ? !description.equals(playlist.description) : playlist.description != null)
            return false;
        if (coverUrl != null ? !coverUrl.equals(playlist.coverUrl) : playlist.coverUrl != null) return false;
        if (images != null ? !images.equals(playlist.images) : playlist.images != null) return false;
        if (items != null ? !items.equals(playlist.items) : playlist.items != null) return false;
        // Arrays.equals compares languages by content, so two separate arrays {"en"} match, and
        // two null arrays match too.
        return Arrays.equals(languages, playlist.languages);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the languages by content and gives 0 for null, keeping hashCode
        // in step with equals.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (coverUrl != null ? coverUrl.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(languages);
        return result;
    }
}
