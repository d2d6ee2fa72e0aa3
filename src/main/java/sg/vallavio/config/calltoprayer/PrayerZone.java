/*
 * Describes one prayer zone: a display name, a description and an ordered map of named schedules.
 * getScheduleByName returns Success or Failure rather than null, and equality and hashing combine
 * all three fields.
 */
package sg.vallavio.config.calltoprayer;

import java.io.Serializable;
import java.util.LinkedHashMap;

import sg.vallavio.utils.Failure;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.Success;

public class PrayerZone implements Serializable {

    private static final long serialVersionUID = 3685399159506944541L;

    private String displayName;
    private String description;
    /**
     * A LinkedHashMap keeps the schedules in insertion order when iterated, which is the order
     * callers of getSchedule see.
     */
    private LinkedHashMap<String, PrayerSchedule> schedule;

    public PrayerZone(String displayName, String description, LinkedHashMap<String, PrayerSchedule> schedule) {

        if (displayName == null && schedule == null) {
            throw new IllegalArgumentException("Display Name and PrayerSchedule cannot be null");
        }

        this.displayName = displayName;
        this.description = description;
        this.schedule = schedule;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public LinkedHashMap<String, PrayerSchedule> getSchedule() {
        return schedule;
    }

    public Result<PrayerSchedule> getScheduleByName(String scheduleName) {

        Result<PrayerSchedule> result;

        // A name that is present with a null value still yields a Success wrapping null, while a
        // name missing from the map yields Failure.
        if (schedule.containsKey(scheduleName)) {
            result = new Success<>(schedule.get(scheduleName));
        } else {
            result = new Failure<>();
        }

        return result;

    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            final PrayerZone that = (PrayerZone) o;

            result = displayName != null ? displayName.equals(that.displayName) : that.displayName == null;
            result = result && (description != null ? description.equals(that.description) : that.description == null);
            // Map equality ignores ordering, so two zones with the same names and schedules
            // inserted in different orders are equal, and hashCode agrees with that.
            result = result && (schedule != null ? schedule.equals(that.schedule) : that.schedule == null);
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = displayName != null ? displayName.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (schedule != null ? schedule.hashCode() : 0);
        return result;
    }
}
