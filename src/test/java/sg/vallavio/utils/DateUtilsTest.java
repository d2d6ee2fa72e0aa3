/*
 * Checks weekly bucketing across a year boundary: 31 December 2024, a Tuesday, must snap to Monday
 * 30 December at midnight. Its key must also differ from that of 2 January 2024, which falls in a
 * week 1 of a different year.
 */
package sg.vallavio.utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class DateUtilsTest {

    @Test
    public void aLateDecemberDayInTheNextYearsFirstWeekStartsFromItsOwnMonday() {
        Date tuesday = date(2024, Calendar.DECEMBER, 31, 10);

        assertEquals(date(2024, Calendar.DECEMBER, 30, 0),
                DateUtils.getTimeMatchingTimeFrame(DateUtils.kTimeFrame_1week, tuesday));
        assertNotEquals(DateUtils.prepareDateForKey(DateUtils.kTimeFrame_1week, date(2024, Calendar.JANUARY, 2, 10)),
                DateUtils.prepareDateForKey(DateUtils.kTimeFrame_1week, tuesday));
    }

    /**
     * The clear call zeroes minutes, seconds and milliseconds; months are zero-based Calendar
     * constants, and the default time zone applies.
     */
    private static Date date(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTime();
    }
}
