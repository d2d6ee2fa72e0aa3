package sg.vallavio.config.calltoprayer;

import java.io.Serializable;
import java.util.Arrays;

import org.a.a.b_2;
import org.a.a.f_2;

/**
 * Holds schedule timings as strings and converts them to b_2 values on each read.
 */
public class PrayerSchedule implements Serializable {

    private static final long serialVersionUID = 3689136891316691058L;

    private String displayName;
    private String[] timings;

    public PrayerSchedule(String displayName, String[] timings) {

        if (timings == null) {
            throw new NullPointerException("Timings cannot be null");
        }

        // Every timing is parsed once here so bad strings fail at construction, not on first read.
        checkTimingsValidity(timings);

        this.displayName = displayName;
        this.timings = timings;
    }

    private void checkTimingsValidity(String[] localtimings) {

        try {
            for (String timing : localtimings) {
                new b_2(timing);
            }
        } catch (Exception e) {
            // Rethrows unchanged; any parse failure propagates to the constructor's caller.
            throw e;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public b_2[] getUTCTimings() {
        return getLocalTimings(f_2.a);
    }

    public b_2[] getLocalTimings(f_2 timeZone) {

        // Output order matches the stored timings order, one entry per timing.
        b_2[] zonedDateTimes = new b_2[timings.length];

        int i = 0;
        for (String timing : timings) {
            // timings are stored in UTC and converted to the requested zone
            b_2 zonedDateTime = new b_2(timing, f_2.a).a(timeZone);
            zonedDateTimes[i++] = zonedDateTime;
        }

        return zonedDateTimes;
    }

    /**
     * Uses the zone supplied by f_2.a() rather than the fixed f_2.a passed by getUTCTimings.
     */
    public b_2[] getLocalTimings() {
        return getLocalTimings(f_2.a());
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            final PrayerSchedule that = (PrayerSchedule) o;

            result = displayName != null ? displayName.equals(that.displayName) : that.displayName == null;
            // Arrays.equals compares timing contents, as plain equals on arrays would compare
            // identity.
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
