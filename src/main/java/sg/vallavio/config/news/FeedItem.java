/*
 * Holds one feed article as four nullable fields with no setters; two items are equal only when
 * title, description, image and link all match, with null matching null.
 */
package sg.vallavio.config.news;

import java.net.URL;

/**
 * One article of a news feed. The description may hold HTML; image and link may be null.
 */
public class FeedItem {
    private String title;
    private String description;
    private URL image;
    private URL link;

    public FeedItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public URL getImage() {
        return image;
    }

    public URL getLink() {
        return link;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeedItem feedItem = (FeedItem) o;

        // There is no id, so identity is the whole content; two items differing only in image are
        // not equal.
        if (title != null ? !title.equals(feedItem.title) : feedItem.title != null) return false;
        if (description != null ? !description.equals(feedItem.description) : feedItem.description != null)
            return false;
        if (image != null ? !image.equals(feedItem.image) : feedItem.image != null) return false;
        return link != null ? link.equals(feedItem.link) : feedItem.link == null;
    }

    @Override
    public int hashCode() {
        // Combines the four fields in the order equals checks them, with 31 as multiplier and 0
        // for null; a title "a" with all else null gives 97, 3007, 93217 and finally 2889727.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        return result;
    }
}
