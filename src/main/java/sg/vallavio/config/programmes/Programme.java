/*
 * Describes a programme with id, name, description, subtitle, extra info, a map of logo URLs, a
 * list of images and a list of weekly Showtime entries, exposed as a RadioactiveContentObject
 * whose title is its name. The list getters turn a null list into a fresh empty one, while isValid
 * requires images to be set and every showtime to pass its own isValid. equals and hashCode use
 * the raw fields rather than the getters.
 */
package sg.vallavio.config.programmes;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sg.vallavio.RadioactiveContentObject;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

public class Programme implements RadioactiveContentObject, Validatable {

    private String id;
    private String name;
    private List<Showtime> showtimes;
    private String description;
    private String subtitle;
    private String extraInfo;
    private Map<String, URL> logos;
    private List<Image> images;

    /**
     * Leaves every field null, so isValid returns false for such an instance.
     */
    public Programme() {
    }

    public Programme(final String id,
                     final String name,
                     final List<Showtime> showtimes,
                     final String description,
                     final String subtitle,
                     final String extraInfo,
                     final Map<String, URL> logos,
                     final List<Image> images) {
        this.id = id;
        this.name = name;
        this.showtimes = showtimes;
        this.description = description;
        this.subtitle = subtitle;
        this.extraInfo = extraInfo;
        this.logos = logos;
        this.images = images;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A null list yields a new empty ArrayList on each call, so items added to that result are not
     * kept by the programme.
     */
    public List<Showtime> getShowtimes() {
        return showtimes == null ? new ArrayList<>() : showtimes;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public Map<String, URL> getLogos() {
        return logos;
    }

    @Override
    public List<Image> getImages() {
        return images == null ? new ArrayList<>() : images;
    }

    @Override
    public boolean isValid() {
        // A null showtimes list passes because areShowtimesValid reads through getShowtimes, but a
        // null images list fails even though getImages would hide it; the id must be non-empty
        // while the other strings may be empty.
        return id != null && !id.isEmpty() &&
                name != null &&
                images != null &&
                areShowtimesValid() &&
                description != null &&
                subtitle != null &&
                images != null &&
                extraInfo != null &&
                logos != null;
    }

    /**
     * Stops at the first showtime whose isValid is false; an empty list counts as valid.
     */
    private boolean areShowtimesValid() {
        for (Showtime showtime : getShowtimes()) {
            if (!showtime.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Programme programme = (Programme) o;

        if (id != null ? !id.equals(programme.id) : programme.id != null) return false;
        if (name != null ? !name.equals(programme.name) : programme.name != null) return false;
        // Compares raw fields, so a programme with null showtimes differs from one with an empty
        // list even though both getters return an empty list.
        if (showtimes != null ? !showtimes.equals(programme.showtimes) : programme.showtimes != null)
            return false;
        if (description != null ? !description.equals(programme.description) : programme.description != null)
            return false;
        if (subtitle != null ? !subtitle.equals(programme.subtitle) : programme.subtitle != null)
            return false;
        if (extraInfo != null ? !extraInfo.equals(programme.extraInfo) : programme.extraInfo != null)
            return false;
        if (logos != null ? !logos.equals(programme.logos) : programme.logos != null) return false;
        return images != null ? images.equals(programme.images) : programme.images == null;

    }

    @Override
    public int hashCode() {
        // Folds the eight fields in declaration order with multiplier 31, a null field adding 0,
        // matching the fields equals compares.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (showtimes != null ? showtimes.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (extraInfo != null ? extraInfo.hashCode() : 0);
        result = 31 * result + (logos != null ? logos.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        return result;
    }
}
