/*
 * Models one event as read-only data: there are no setters, so every field stays null unless
 * something outside this class fills it. isValid decides whether the event can be used, while
 * equals and hashCode take all nine fields into account, so two events match only when every field
 * matches, null matching null.
 */
package sg.vallavio.config.events;

import org.joda.time.LocalDateTime;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

/**
 * An event of a station or product. Valid with a non-empty id and a non-null title; start, end,
 * location, link and images may be missing.
 */
public class Event implements Identifiable, Validatable {
    /**
     * Only id and title are checked by isValid; every other field may stay null.
     */
    private String id;
    private String title;
    private String description;
    private LocalDateTime start;
    private LocalDateTime end;
    private Location location;
    /**
     * A single image address kept apart from the images list; both take part in equals and
     * hashCode.
     */
    private URL image;
    private List<Image> images;
    private URL link;

    public Event() {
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

    public LocalDateTime getStart() {
        return start;
    }

    public LocalDateTime getEnd() {
        return end;
    }

    /**
     * Null when the event has no place on the map.
     */
    public Location getLocation() {
        return location;
    }

    public URL getImage() {
        return image;
    }

    /**
     * A null list is returned as a new empty list, so callers can iterate without a null check.
     */
    public List<Image> getImages() {
        // The empty list is new on each call and is not stored, so adding to it does not change
        // the event.
        return images == null ? new ArrayList<Image>() : images;
    }

    public URL getLink() {
        return link;
    }

    public String getLinkString() {
        // Gives null rather than calling toString on a missing link.
        return link == null ? null : link.toString();
    }

    @Override
    public boolean isValid() {
        // An empty title passes and only a null title fails, while an id of "" fails like a
        // missing one. Start and end are not checked against each other.
        return id != null && !id.isEmpty() && title != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        if (id != null ? !id.equals(event.id) : event.id != null) return false;
        if (title != null ? !title.equals(event.title) : event.title != null) return false;
        if (description != null ? !description.equals(event.description) : event.description != null) return false;
        if (start != null ? !start.equals(event.start) : event.start != null) return false;
        if (end != null ? !end.equals(event.end) : event.end != null) return false;
        if (location != null ? !location.equals(event.location) : event.location != null) return false;
        if (image != null ? !image.equals(event.image) : event.image != null) return false;
        // Compares the stored field, not getImages(), so an event with a null images list does not
        // equal one with an empty list.
        if (images != null ? !images.equals(event.images) : event.images != null) return false;
        return link != null ? link.equals(event.link) : event.link == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same nine fields as equals, each null as 0, multiplying by 31 between steps,
        // so equal events hash alike; int overflow just wraps.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        return result;
    }
}
