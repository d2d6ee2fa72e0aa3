package sg.vallavio.config.news;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.vallavio.Categorizable;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

/**
 * A news feed with its articles and categories. Valid with a non-empty id and non-null title,
 * items and categories; link and image may be null.
 */
public class Feed implements Categorizable, Identifiable, Validatable {
    private String id;
    private String title;
    private URL link;
    private FeedImage image;
    private List<Image> images;
    private List<FeedItem> items;
    private String[] categories;

    /**
     * Only categories is set, so a feed without categories in its JSON has none rather than null.
     */
    public Feed() {
        this.categories = new String[]{};
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The feed's own web address, used to resolve relative links in item descriptions.
     */
    public URL getLink() {
        return link;
    }

    public FeedImage getImage() {
        return image;
    }

    /**
     * A null list is returned as a new empty list, so callers can iterate without a null check.
     */
    public List<Image> getImages() {
        return images == null ? new ArrayList<Image>() : images;
    }

    public List<FeedItem> getItems() {
        // Unlike getImages, this returns null when the items are missing, so check isValid first.
        return items;
    }

    @Override
    public String[] getCategories() {
        // The stored array itself is returned, so changes made by a caller change this feed.
        return categories;
    }

    @Override
    public boolean isValid() {
        // The constructor sets categories, so that check fails only if the field was later set to
        // null.
        return id != null && !id.isEmpty()
                && title != null
                && items != null
                && categories != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Feed feed = (Feed) o;

        if (id != null ? !id.equals(feed.id) : feed.id != null) return false;
        if (title != null ? !title.equals(feed.title) : feed.title != null) return false;
        if (link != null ? !link.equals(feed.link) : feed.link != null) return false;
        if (image != null ? !image.equals(feed.image) : feed.image != null) return false;
        if (images != null ? !images.equals(feed.images) : feed.images != null) return false;
        // The stored lists are compared, so a null images list and an empty one differ.
        if (items != null ? !items.equals(feed.items) : feed.items != null) return false;
        // Arrays use identity equality, so categories are compared and hashed by content.
        return Arrays.equals(categories, feed.categories);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(categories);
        return result;
    }
}
