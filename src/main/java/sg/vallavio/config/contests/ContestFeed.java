/*
 * Represents a contest feed keyed only by its id. Validity, equality and hashing all depend on
 * that one field, which has no setter here.
 */
package sg.vallavio.config.contests;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Validatable;

/**
 * A contest feed, known by its id; valid only with a non-empty id.
 */
public class ContestFeed implements Identifiable, Validatable {
    private String id;

    public ContestFeed() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContestFeed that = (ContestFeed) o;

        // Two feeds with null ids are equal, though neither of them is valid.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
