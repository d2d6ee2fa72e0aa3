/*
 * Data for one feed entry: the title of the list it belongs to, its own title, its description,
 * optional image and link URLs, and a mutable expanded flag that the card adapter toggles and
 * reads back when binding.
 */
package sg.vallavio.laylio;

import java.net.URL;

public class FeedListItem {

    private String feedListTitle;
    private String title;
    private String description;
    private URL image;
    private URL link;
    /**
     * Defaults to false, so every item starts collapsed.
     */
    private boolean isExpanded;

    public FeedListItem(String feedListTitle, String title, String description, URL image, URL link) {
        this.feedListTitle = feedListTitle;
        this.title = title;
        this.description = description;
        this.image = image;
        this.link = link;
    }

    public String getFeedListTitle() {
        return this.feedListTitle;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public URL getImage() {
        return this.image;
    }

    public URL getLink() {
        return this.link;
    }

    /**
     * Returns null when there is no URL, which FeedItemsAdapter uses to decide whether to show an
     * image.
     */
    public String getImageString() {
        return this.image == null ? null : this.image.toString();
    }

    public String getLinkString() {
        return this.link == null ? null : this.link.toString();
    }

    public boolean isExpanded() {
        return this.isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
}
