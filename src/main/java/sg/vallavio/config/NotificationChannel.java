/*
 * Describes a notification channel by id, name and tag list; it counts as valid only with a
 * non-empty id, and equality covers all three fields.
 */
package sg.vallavio.config;

import java.util.List;

public class NotificationChannel implements Identifiable, Validatable {
    private String id;
    private String name;
    private List<String> tags;

    /**
     * Leaves every field null, so an instance built this way fails isValid.
     */
    public NotificationChannel() {
    }

    public NotificationChannel(String id, String name, List<String> tags) {
        this.id = id;
        this.name = name;
        // The caller's list is kept by reference, so later changes to it show through getTags,
        // equals and hashCode.
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isValid() {
        // name and tags play no part, so a channel with only an id passes.
        return id != null && !id.isEmpty(); //at present, only channels with a valid ID are allowed for Notifications
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            NotificationChannel that = (NotificationChannel) o;
            // Fields are compared in order id, name, tags, each treating two nulls as equal.
            if (id != null ? id.equals(that.id) : that.id == null) {
                if (name != null ? name.equals(that.name) : that.name == null) {
                    // List.equals is order-sensitive: tags a, b do not equal tags b, a.
                    result = tags != null ? tags.equals(that.tags) : that.tags == null;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        return result;
    }
}
