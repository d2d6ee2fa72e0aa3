/*
 * Keeps a named set of prayer timings as their original strings and checks at construction that
 * each one parses as a date-time. Each read rebuilds DateTime values in a chosen zone, in UTC or
 * in Joda's default zone. Equality and hashing use the display name and the timing strings rather
 * than the parsed instants, so the same instant written with two different offsets counts as
 * different.
 */
package sg.vallavio.config.calltoprayer;

import java.io.Serializable;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Holds schedule timings as strings and converts them to DateTime values on each read.
 */
public class PrayerSchedule implements Serializable {

    private static final long serialVersionUID = 3689136891316691058L;

    private String displayName;
    private String[] timings;

    public PrayerSchedule(String displayName, String[] timings) {

        // Null timings are rejected here, but an empty array passes and gives an empty result on
        // every read.
        if (timings == null) {
            throw new NullPointerException("Timings cannot be null");
        }

        checkTimingsValidity(timings);

        this.displayName = displayName;
        this.timings = timings;
    }

    private void checkTimingsValidity(String[] localtimings) {

        try {
            for (String timing : localtimings) {
                // The parsed value is discarded; the string constructor throws on text it cannot
                // parse, which stops construction.
                new DateTime(timing);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public DateTime[] getUTCTimings() {
        return getLocalTimings(DateTimeZone.UTC);
    }

    public DateTime[] getLocalTimings(DateTimeZone timeZone) {

        // The result has one slot per stored timing, in the same order as the stored strings.
        DateTime[] zonedDateTimes = new DateTime[timings.length];

        int i = 0;
        for (String timing : timings) {
            // timings are stored in UTC and converted to the requested zone
            DateTime zonedDateTime = new DateTime(timing, DateTimeZone.UTC).withZone(timeZone);
            zonedDateTimes[i++] = zonedDateTime;
        }

        return zonedDateTimes;
    }

    /**
     * Uses DateTimeZone.getDefault() rather than the fixed DateTimeZone.UTC passed by getUTCTimings.
     */
    public DateTime[] getLocalTimings() {
        return getLocalTimings(DateTimeZone.getDefault());
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            final PrayerSchedule that = (PrayerSchedule) o;

            result = displayName != null ? displayName.equals(that.displayName) : that.displayName == null;
            result = result && Arrays.equals(timings, that.timings);
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = displayName != null ? displayName.hashCode() : 0;
        result = 31 * result + Arrays.hashCode(timings);
        return result;
    }
}
