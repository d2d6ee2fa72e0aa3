package sg.vallavio.utils;

import java.util.Map;

import org.a.a.b_2;
import org.a.a.e.a_2;

import sg.vallavio.config.calltoprayer.PrayerSchedule;

public class CallToPrayerUtils {
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String TIME_FORMAT = "h:mm";

    /**
     * Uses b_2.a() as the target date; returns the first timing whose b_2 value, after conversion
     * with the target's m(), has the same i() as the target.
     */
    public static Result<b_2> getTargetDatePrayerTime(b_2[] prayerTimings) {
        return getTargetDatePrayerTime(b_2.a(), prayerTimings);
    }

    /**
     * Returns a Failure when no timing matches or the array is empty; only the first match is
     * kept, so duplicates later in the array are ignored.
     */
    public static Result<b_2> getTargetDatePrayerTime(b_2 targetDate, b_2[] prayerTimings) {
        Result<b_2> targetDatePrayerTimeFound = new Failure<>();
        for (b_2 prayerTiming : prayerTimings) {
            if (prayerTiming.a(targetDate.m()).i() == targetDate.i()) {
                targetDatePrayerTimeFound = new Success<>(prayerTiming);
                break;
            }
        }
        return targetDatePrayerTimeFound;
    }

    public static Result<PrayerSchedule> getNextUpTodayPrayerSchedule(Map<String, PrayerSchedule> prayerScheduleMap) {
        return getNextUpTodayPrayerSchedule(prayerScheduleMap, b_2.a());
    }

    /**
     * Keeps only timings for which b(currentTime) holds and picks the one with the smallest
     * absolute gap. A gap of exactly 0 does not stick, because closestTime == 0 also means nothing
     * has been picked yet. On ties the entry reached later wins, so the result follows the map's
     * iteration order.
     */
    public static Result<PrayerSchedule> getNextUpTodayPrayerSchedule(Map<String, PrayerSchedule> prayerScheduleMap, b_2 targetDate) {
        long currentTime = targetDate.c();
        long closestTime = 0l;
        String nextPrayerSchedule = null;
        for (Map.Entry<String, PrayerSchedule> prayerSchedule : prayerScheduleMap.entrySet()) {
            String key = prayerSchedule.getKey();
            Result<b_2> targetDatePrayerTimeResult = getTargetDatePrayerTime(targetDate, prayerSchedule.getValue().getLocalTimings());
            if (targetDatePrayerTimeResult.isSuccessful()) {
                b_2 prayerTime = targetDatePrayerTimeResult.get().a(targetDate.m());
                if (prayerTime.b(currentTime)) {
                    long timeDiff = Math.abs(currentTime - prayerTime.c());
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
        return getTomorrowFirstPrayerSchedule(prayerScheduleMap, b_2.a());
    }

    /**
     * Starts at midnight of the next day in the target's m() and picks the timing nearest to it.
     * No b() filter is applied here, unlike the same-day search.
     */
    public static Result<PrayerSchedule> getTomorrowFirstPrayerSchedule(Map<String, PrayerSchedule> prayerScheduleMap, b_2 targetDate) {
        b_2 nextDay = targetDate.a(1);
        // Hour and minute are forced to zero so every schedule is measured from the same starting
        // instant.
        b_2 nextDayMidnight = new b_2(nextDay.f(), nextDay.h(), nextDay.j(), 0, 0, targetDate.m());

        long currentTime = nextDayMidnight.c();
        String nextPrayerSchedule = null;
        long closestTime = 0l;
        for (Map.Entry<String, PrayerSchedule> prayerSchedule : prayerScheduleMap.entrySet()) {
            String key = prayerSchedule.getKey();
            Result<b_2> targetDatePrayerTimeResult = getTargetDatePrayerTime(nextDayMidnight, prayerSchedule.getValue().getLocalTimings());
            if (targetDatePrayerTimeResult.isSuccessful()) {
                b_2 prayerTime = targetDatePrayerTimeResult.get();
                long timeDiff = Math.abs(currentTime - prayerTime.c());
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
    public static String formatToDisplayableTime(b_2 time) {
        return a_2.a(DATE_TIME_FORMAT).d(time.toString()).a(TIME_FORMAT);
    }
}
