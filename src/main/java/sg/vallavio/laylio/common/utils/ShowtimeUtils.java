/*
 * Turns each Showtime (an ISO weekday plus UTC start and end times) into concrete date-times,
 * tests whether an instant falls inside one, and renders a list of showtimes as text rows.
 * asTextList runs a fixed pipeline. It groups showtimes by their local start and end times into
 * sorted sets of weekdays, orders those groups by earliest weekday, collapses consecutive weekdays
 * into ranges, then formats each range using the instance's day names. The static helpers work in
 * the default time zone, and only the text methods need an instance.
 */
package sg.vallavio.laylio.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

import sg.vallavio.Tuple2;
import sg.vallavio.config.programmes.Showtime;

public class ShowtimeUtils {

    private static final String RANGE_SEPARATOR = " - ";

    /**
     * Indexed by ISO weekday minus one, so element 0 is Monday's label and the array needs seven
     * entries to cover days 1 to 7.
     */
    private final String[] daysOfTheWeek;

    public ShowtimeUtils(final String[] daysOfTheWeek) {
        this.daysOfTheWeek = daysOfTheWeek;
    }

    public static boolean isActiveShowtime(DateTime time, Showtime showtime){
        Tuple2<DateTime, DateTime> showtimeWithTimeZone = ShowtimeUtils.convertShowtimeToDateTimeWithTimeZone(showtime);
        // Both comparisons are strict, so an instant exactly at the start or end does not count as
        // active. Only the occurrence in the current UTC week is tested.
        return showtimeWithTimeZone.getA().isBefore(time) && showtimeWithTimeZone.getB().isAfter(time);
    }

    public static Tuple2<DateTime, DateTime> convertShowtimeToDateTimeWithTimeZone(final Showtime showtime, final DateTimeZone timezone) {
        final int repeatsFreq;

        // If the end time for the showtime is before the start time, then the end needs to roll over to the next day
        if (showtime.getEndTimeUtc().compareTo(showtime.getStartTimeUtc()) >= 0)
            repeatsFreq = 0;
        else
            repeatsFreq = 1;

        // Starts from the current UTC moment and moves to the showtime's weekday within that
        // Monday-to-Sunday week. withZone keeps the same instant and only changes the zone it is
        // shown in.
        DateTime startDateTime = new DateTime(DateTimeZone.UTC)
                .withDayOfWeek(showtime.getWeekdayIso())
                .withMillisOfDay(showtime.getStartTimeUtc().getMillisOfDay())
                .withZone(timezone);

        // The day is added before the time is set. For example, on ISO day 5 with 22:00 to 02:00
        // UTC, repeatsFreq is 1, so the end falls on Saturday at 02:00 UTC. Equal start and end
        // times give a zero-length interval.
        DateTime endDateTime = new DateTime(DateTimeZone.UTC)
                .withDayOfWeek(showtime.getWeekdayIso())
                .plusDays(repeatsFreq)
                .withMillisOfDay(showtime.getEndTimeUtc().getMillisOfDay())
                .withZone(timezone);

        return new Tuple2<DateTime, DateTime>(startDateTime, endDateTime);
    }

    public static Tuple2<DateTime, DateTime> convertShowtimeToDateTimeWithTimeZone(final Showtime showtime) {
        return ShowtimeUtils.convertShowtimeToDateTimeWithTimeZone(showtime, DateTimeZone.getDefault());
    }

    public static Tuple2<LocalTime, LocalTime> convertShowtimeToLocalTimeWithTimeZone(final Showtime showtime) {
        return new Tuple2<LocalTime, LocalTime>(ShowtimeUtils.convertShowtimeToDateTimeWithTimeZone(showtime).getA().toLocalTime(), ShowtimeUtils.convertShowtimeToDateTimeWithTimeZone(showtime).getB().toLocalTime());
    }

    /**
     * "H:mm" leaves the hour unpadded, for example "9:05 - 17:30".
     */
    public static String convertIntervalToString(final Tuple2<LocalTime, LocalTime> interval) {
        return interval.getA().toString("H:mm") + RANGE_SEPARATOR + interval.getB().toString("H:mm");
    }

    public List<Tuple2<String, String>> asTextList(final List<Showtime> showtimes) {
        final Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> schedule = groupShowtimesByTimeInterval(showtimes);
        final List<Tuple2<LocalTime, LocalTime>> intervalsSortedByDay = getKeysSortedByDay(schedule);
        final Map<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>> simplifiedSchedule = simplifySchedule(schedule, intervalsSortedByDay);

        return convertToTextList(simplifiedSchedule);
    }

    // Time -> Dates(ISO) same day, same time = same showdates
    private Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> groupShowtimesByTimeInterval(final List<Showtime> showtimes) {
        final Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> schedule = new HashMap<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>>();

        for (Showtime currShowtime : showtimes) {
            // The key holds only local clock times, so the same hours on several days share one
            // map entry.
            final Tuple2<LocalTime, LocalTime> key = new Tuple2<LocalTime, LocalTime>(ShowtimeUtils.convertShowtimeToLocalTimeWithTimeZone(currShowtime).getA(),
                    ShowtimeUtils.convertShowtimeToLocalTimeWithTimeZone(currShowtime).getB());

            if (!schedule.containsKey(key)) {
                schedule.put(key, new TreeSet<Integer>());
            }

            // Records the start's weekday in the default zone, which can differ from the UTC
            // weekday. For example, Monday 23:00 UTC becomes Tuesday in a zone ahead of UTC. The
            // TreeSet drops repeated days and keeps the rest sorted.
            schedule.get(key).add(ShowtimeUtils.convertShowtimeToDateTimeWithTimeZone(currShowtime).getA().getDayOfWeek());
        }

        return schedule;
    }

    private List<Tuple2<String, String>> convertToTextList(final Map<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>> scheduleInDays) {
        final List<Tuple2<String, String>> scheduleDisplay = new ArrayList<Tuple2<String, String>>();

        // The output follows the map's insertion order, so the rows keep the day sorting done
        // earlier.
        for (Tuple2<LocalTime, LocalTime> key : scheduleInDays.keySet()) {
            for (final Tuple2<Integer, Integer> rangeInDays : scheduleInDays.get(key)) {
                // Each day range becomes one row of (days text, time text), so a single time
                // interval can produce several rows.
                scheduleDisplay.add(new Tuple2<String, String>(convertRangeToString(rangeInDays),
                        ShowtimeUtils.convertIntervalToString(key)));
            }
        }
        return scheduleDisplay;
    }

    private String convertRangeToString(final Tuple2<Integer, Integer> range) {
        final String firstDayInRange = getDayString(range.getA());
        final String lastDayInRange = getDayString(range.getB());

        // A one-day range, such as (3,3), prints one name rather than "X - X".
        if (firstDayInRange.equals(lastDayInRange)) {
            return firstDayInRange;
        } else {
            return firstDayInRange + RANGE_SEPARATOR + lastDayInRange;
        }
    }

    private String getDayString(final Integer dayNo) {
        return daysOfTheWeek[dayNo - 1];
    }

    // simplify into ranges.
    private Map<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>> simplifySchedule(
            final Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> scheduleByTime, final List<Tuple2<LocalTime, LocalTime>> sortedKeys) {
        // A LinkedHashMap keeps the sorted key order, which convertToTextList relies on.
        final Map<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>> scheduleInDays = new LinkedHashMap<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>>();

        for (Tuple2<LocalTime, LocalTime> key : sortedKeys) {
            scheduleInDays.put(key, extractRanges(scheduleByTime.get(key)));
        }

        return scheduleInDays;
    }

    private List<Tuple2<Integer, Integer>> extractRanges(final SortedSet<Integer> days) {
        final List<Tuple2<Integer, Integer>> ranges = new ArrayList<Tuple2<Integer, Integer>>();

        if (days.size() == 0) {
            return ranges;
        }

        final Iterator<Integer> iterator = days.iterator();

        Integer first = iterator.next();

        Tuple2<Integer, Integer> currRange = new Tuple2<Integer, Integer>(first, first);

        while (iterator.hasNext()) {
            final Integer currValue = iterator.next();

            // Extends the current range only for the next consecutive day. For example,
            // {1,2,3,5,7} gives (1,3), (5,5), (7,7). Sunday does not wrap to Monday, so {1,7}
            // stays as two ranges.
            if (currValue.equals(currRange.getB() + 1)) {
                currRange = new Tuple2<Integer, Integer>(currRange.getA(), currValue);
            } else {
                ranges.add(currRange);
                currRange = new Tuple2<Integer, Integer>(currValue, currValue);
            }
        }

        // The range still open when the loop ends is added here, so a non-empty set always yields
        // at least one range.
        ranges.add(currRange);

        return ranges;
    }

    private List<Tuple2<LocalTime, LocalTime>> getKeysSortedByDay(final Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> scheduleByTime) {
        List<Tuple2<LocalTime, LocalTime>> intervals = new ArrayList<Tuple2<LocalTime, LocalTime>>(scheduleByTime.keySet());
        Collections.sort(intervals, new Comparator<Tuple2<LocalTime, LocalTime>>() {
            @Override
            public int compare(Tuple2<LocalTime, LocalTime> intervalA, Tuple2<LocalTime, LocalTime> intervalB) {
                // Every set holds at least one day, because groupShowtimesByTimeInterval adds a
                // day right after creating it, so first() has a value. Intervals whose first day
                // is the same keep the order the HashMap returned them in.
                return scheduleByTime.get(intervalA).first().compareTo(scheduleByTime.get(intervalB).first());
            }
        });

        return intervals;
    }

}
