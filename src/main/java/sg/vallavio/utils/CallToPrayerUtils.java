package sg.vallavio.utils;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import sg.vallavio.config.calltoprayer.PrayerSchedule;

public class CallToPrayerUtils {
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String TIME_FORMAT = "h:mm";

    /**
     * Uses DateTime.now() as the target date; returns the first timing whose DateTime value,
     * after conversion with the target's getZone(), has the same getDayOfYear() as the target.
     */
    public static Result<DateTime> getTargetDatePrayerTime(DateTime[] prayerTimings) {
        return getTargetDatePrayerTime(DateTime.now(), prayerTimings);
    }

    /**
     * Returns a Failure when no timing matches or the array is empty; only the first match is
     * kept, so duplicates later in the array are ignored.
     */
    public static Result<DateTime> getTargetDatePrayerTime(DateTime targetDate, DateTime[] prayerTimings) {
        Result<DateTime> targetDatePrayerTimeFound = new Failure<>();
        for (DateTime prayerTiming : prayerTimings) {
            if (prayerTiming.withZone(targetDate.getZone()).getDayOfYear() == targetDate.getDayOfYear()) {
                targetDatePrayerTimeFound = new Success<>(prayerTiming);
                break;
            }
        }
        return targetDatePrayerTimeFound;
    }

    public static Result<PrayerSchedule> getNextUpTodayPrayerSchedule(Map<String, PrayerSchedule> prayerScheduleMap) {
        return getNextUpTodayPrayerSchedule(prayerScheduleMap, DateTime.now());
    }

    /**
     * Keeps only timings for which isAfter(currentTime) holds and picks the one with the smallest
     * absolute gap. A gap of exactly 0 does not stick, because closestTime == 0 also means nothing
     * has been picked yet. On ties the entry reached later wins, so the result follows the map's
     * iteration order.
     */
    public static Result<PrayerSchedule> getNextUpTodayPrayerSchedule(Map<String, PrayerSchedule> prayerScheduleMap, DateTime targetDate) {
        long currentTime = targetDate.getMillis();
        long closestTime = 0l;
        String nextPrayerSchedule = null;
        for (Map.Entry<String, PrayerSchedule> prayerSchedule : prayerScheduleMap.entrySet()) {
            String key = prayerSchedule.getKey();
            Result<DateTime> targetDatePrayerTimeResult = getTargetDatePrayerTime(targetDate, prayerSchedule.getValue().getLocalTimings());
            if (targetDatePrayerTimeResult.isSuccessful()) {
                DateTime prayerTime = targetDatePrayerTimeResult.get().withZone(targetDate.getZone());
                if (prayerTime.isAfter(currentTime)) {
                    long timeDiff = Math.abs(currentTime - prayerTime.getMillis());
                    if (closestTime == 0 || timeDiff <= closestTime) {
                        closestTime = timeDiff;
                        nextPrayerSchedule = key;
                    }
                }
            }
        }

        // The map is read again by key, so a key mapped to null gives a Success holding null.
        return nextPrayerSchedule != null
                ? new Success<>(prayerScheduleMap.get(nextPrayerSchedule))
                : new Failure<PrayerSchedule>();
    }

    public static Result<PrayerSchedule> getTomorrowFirstPrayerSchedule(Map<String, PrayerSchedule> prayerScheduleMap) {
        return getTomorrowFirstPrayerSchedule(prayerScheduleMap, DateTime.now());
    }

    /**
     * Starts at midnight of the next day in the target's getZone() and picks the timing nearest to it.
     * No isAfter() filter is applied here, unlike the same-day search.
     */
    public static Result<PrayerSchedule> getTomorrowFirstPrayerSchedule(Map<String, PrayerSchedule> prayerScheduleMap, DateTime targetDate) {
        DateTime nextDay = targetDate.plusDays(1);
        // Hour and minute are forced to zero so every schedule is measured from the same starting
        // instant.
        DateTime nextDayMidnight = new DateTime(nextDay.getYear(), nextDay.getMonthOfYear(), nextDay.getDayOfMonth(), 0, 0, targetDate.getZone());

        long currentTime = nextDayMidnight.getMillis();
        String nextPrayerSchedule = null;
        long closestTime = 0l;
        for (Map.Entry<String, PrayerSchedule> prayerSchedule : prayerScheduleMap.entrySet()) {
            String key = prayerSchedule.getKey();
            Result<DateTime> targetDatePrayerTimeResult = getTargetDatePrayerTime(nextDayMidnight, prayerSchedule.getValue().getLocalTimings());
            if (targetDatePrayerTimeResult.isSuccessful()) {
                DateTime prayerTime = targetDatePrayerTimeResult.get();
                long timeDiff = Math.abs(currentTime - prayerTime.getMillis());
                if (closestTime == 0 || timeDiff <= closestTime) {
                    closestTime = timeDiff;
                    nextPrayerSchedule = key;
                }
            }
        }

        return nextPrayerSchedule != null
                ? new Success<>(prayerScheduleMap.get(nextPrayerSchedule))
                : new Failure<PrayerSchedule>();
    }

    /**
     * Parses the value's toString() with DATE_TIME_FORMAT, so that string must match the pattern.
     * Output is 12-hour "h:mm" with no AM/PM marker, e.g. 13:05 shows as "1:05".
     */
    public static String formatToDisplayableTime(DateTime time) {
        return DateTimeFormat.forPattern(DATE_TIME_FORMAT).parseDateTime(time.toString()).toString(TIME_FORMAT);
    }
}
