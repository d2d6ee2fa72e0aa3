/*
 * Holds one weekly slot: an ISO weekday number and Joda-Time start and end times labelled UTC.
 * isValid only requires both times to be present, and equals and hashCode cover the weekday and
 * both times.
 */
package sg.vallavio.config.programmes;

import org.joda.time.LocalTime;

import sg.vallavio.config.Validatable;

public class Showtime implements Validatable {

    /**
     * Named for ISO numbering, where Monday is 1 and Sunday 7; the constructor accepts any int
     * without checking.
     */
    private int weekdayIso;
    private LocalTime startTimeUtc;
    private LocalTime endTimeUtc;

    public Showtime(int weekdayIso, LocalTime startTimeUtc, LocalTime endTimeUtc) {
        this.weekdayIso = weekdayIso;
        this.startTimeUtc = startTimeUtc;
        this.endTimeUtc = endTimeUtc;
    }

    public int getWeekdayIso() {
        return weekdayIso;
    }

    public LocalTime getStartTimeUtc() {
        return startTimeUtc;
    }

    public LocalTime getEndTimeUtc() {
        return endTimeUtc;
    }

    @Override
    public boolean isValid() {
        // Neither the weekday nor the order of start and end is checked, so a slot whose end time
        // is earlier than its start, such as one crossing midnight, still counts as valid.
        return getEndTimeUtc() != null && getStartTimeUtc() != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Showtime showtime = (Showtime) o;

        if (weekdayIso != showtime.weekdayIso) return false;
        if (startTimeUtc != null ? !startTimeUtc.equals(showtime.startTimeUtc) : showtime.startTimeUtc != null)
            return false;
        return endTimeUtc != null ? endTimeUtc.equals(showtime.endTimeUtc) : showtime.endTimeUtc == null;

    }

    @Override
    public int hashCode() {
        int result = weekdayIso;
        result = 31 * result + (startTimeUtc != null ? startTimeUtc.hashCode() : 0);
        result = 31 * result + (endTimeUtc != null ? endTimeUtc.hashCode() : 0);
        return result;
    }
}
