/*
 * Holds a schedule row's days and time text, set once in the constructor (days first) and read by
 * ScheduleListItemAdapter.
 */
package sg.vallavio.laylio;

public class ScheduleListItem {
    private String time;
    private String days;

    public ScheduleListItem(final String days, final String time) {
        this.days = days;
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public String getDays() {
        return days;
    }
}
