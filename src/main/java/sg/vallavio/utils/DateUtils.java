package sg.vallavio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /**
     * The units differ between these constants: minutes, hours or days. The values are used as
     * switch case labels, so they must stay distinct; kTimeFrame_1day (24) and kTimeFrame_1day2
     * (1440) both mean a day.
     */
    public static final int kTimeFrame_1hr = 60; // 1 hour in minute
    public static final int kTimeFrame_1day = 24; // 1 day in hour
    public static final int kTimeFrame_1week = 24 * 7; // 1 week in hour
    public static final int kTimeFrame_1month = 30 ; // 1 month in day
    public static final int kTimeFrame_1day2 = 60*24 ; // 1 day in minute
    public static final int kTimeFrame_15min = 15 ; // 15 minutes in minute

    public static final int kTimeFrame_none = 0; //default value

    public static final String kDateFormatDay   = "yyyyMMdd";
    private static final String kDateFormatHour = "yyyyMMddHH";
    public static final String kDateFormatWeek  = "yyyyww";
    public static final String kDateFormatMonth = "yyyyMM";
    private static final String kDateFormatMinute   = "yyyyMMddHHmm";
    private static final String kDateFormatWithMinute = "yyyyMMdd HH:mm:00" ;

    private static final String TIME_ZERO = "00:00:00"; // force "00:00:00"
    private static final String SLASH = "/";
    private static final String SPACE = " ";
    private static final String dateFormatWithCompulsory00SS = "yyyyMMdd HH:00:00";

    public static final String timeFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formatted in GMT, unlike the other helpers here, which use the default time zone.
     */
    public static String MakeSQLTime(long dateTime) {
        SimpleDateFormat outputFormat = new SimpleDateFormat(timeFormat);
        outputFormat.setTimeZone(getUTCTimeZone());
        return outputFormat.format(dateTime);
    }
    public static String MakeSQLTime(Date d) {
        SimpleDateFormat outputFormat = new SimpleDateFormat(timeFormat);
        outputFormat.setTimeZone(getUTCTimeZone());
        return outputFormat.format(d);
    }
    /**
     * Returns null both for null input and for text that doesn't parse. The text is read as GMT.
     */
    public static Date ParseSQLTime(String time) {
        Date d = null;
        if (time != null) {
            try {
                SimpleDateFormat outputFormat = new SimpleDateFormat(timeFormat);
                outputFormat.setTimeZone(getUTCTimeZone());
                d = outputFormat.parse(time);

            } catch ( ParseException e) {

            }
        }
        return d;
    }

    /**
     * Uses the default time zone, so a round trip through stringToDate on the same device gives
     * back the same second.
     */
    public static String dateToString(Date date) {
        final String dateFormat = "yyyyMMdd HH:mm:ss";
        SimpleDateFormat sfmt = new SimpleDateFormat(dateFormat);
        return sfmt.format(date);
   }

    /**
     * Returns null on parse failure; a null argument is not checked here.
     */
    public static Date stringToDate(String dateStr) {
        final String dateFormat = "yyyyMMdd HH:mm:ss";
        Date d = null;
        try {
            SimpleDateFormat sfmt = new SimpleDateFormat(dateFormat);
            d = sfmt.parse(dateStr);
        } catch (ParseException ex) {}
        return d;
    }

    /***
     * returns the date's timeslot in hour, rounded down to the full hour
     */
    public static Date getTimeSlotHour(Date date) {
        Date dateOut = null;
        if (date!=null) {
            SimpleDateFormat sfmt = new SimpleDateFormat(dateFormatWithCompulsory00SS);
            String dateFmtStr = sfmt.format(date);
            try {
                dateOut = sfmt.parse(dateFmtStr) ;
            } catch (ParseException ex) {}
        }

        return dateOut;
    }

    /***
     * returns the date's 15 minutes timeslot, rounded down to the quarter hour
     */
    public static Date getTimeSlot15minutes(Date date) {
        Date dateOut = null;
        if (date!=null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int minute = cal.get(Calendar.MINUTE) ;
            int nMinutesDiv = (int) Math.floor( minute*1.0 / 15);
            cal.set(Calendar.MINUTE, (nMinutesDiv*15) % 60);
            SimpleDateFormat sfmt = new SimpleDateFormat(kDateFormatWithMinute);
            try {
                 dateOut = sfmt.parse(sfmt.format(cal.getTime())) ;
            } catch (ParseException ex) {
                // Falls back to the date with only the minute truncated; seconds and millis are
                // kept.
                dateOut = cal.getTime() ;
            }
        }

        return dateOut;
    }


    /***
     * returns the timeslot in hour for the system's current time, rounded down
     *ie. returns 2012-07-23 10:00:00 if current time is 2012-07-23 10:53:33
     */
    public static Date getCurrentTimeSlotHour() {
        return getTimeSlotHour(new Date());
    }

    /***
     * returns the 15 minutes timeslot for the system's current time, rounded down
     *ie. returns 2012-07-23 10:45:00 if current time is 2012-07-23 10:53:33
     */
    public static Date getCurrentTimeSlot15minutes() {
        return getTimeSlot15minutes(new Date());
    }

    /**
     * Truncates by formatting and reparsing with strFormat, so any field missing from the pattern
     * resets to its default. Weeks are counted from Monday. Returns null on null input or a parse
     * failure.
     */
    public static Date ReformatDate( String strFormat, Date date ) {
        Date dateOut = null;
        if (date!=null) {
            SimpleDateFormat sfmt = new SimpleDateFormat(strFormat);
            try {

                Calendar c = Calendar.getInstance();
                c.setFirstDayOfWeek(Calendar.MONDAY); // weeks start on Monday
                sfmt.setCalendar(c);

                dateOut = sfmt.parse(sfmt.format(date)) ;
            } catch (ParseException ex) {}
        }
        return dateOut ;
    }

    /**
     * reformat date based on timeframe (hour,week,month, ...)
     * @param timeFrame time frame  is value of kTimeFrame_15min, kTimeFrame_1hr, ...
     * @param date date object
     * @return a new date object, with time part properly matching the timeframe; the date itself for other timeframes
     */
    public static Date getTimeMatchingTimeFrame(int timeFrame, Date date) {
        Date dateOut = null;
        if (date!=null) {
            String strFormat;
            // first should cut off the minutes/seconds
            switch (timeFrame) {
                case kTimeFrame_15min :
                    dateOut = getTimeSlot15minutes(date) ;
                    break;
                case kTimeFrame_1day  :
                case kTimeFrame_1day2 :
                    // The slashes and spaces exist only for the round trip. The zero time is
                    // literal text, so parsing lands on midnight.
                    strFormat = "yyyy" + SLASH + "MM" + SLASH + "dd" + SPACE + TIME_ZERO; // yyyy/MM/dd 00:00:00
                    dateOut = ReformatDate ( strFormat , date);
                    break;
                case kTimeFrame_1month :    // yyyy/MM/01 00:00:00
                    strFormat = "yyyy" + SLASH + "MM" + SLASH + "01" + SPACE + TIME_ZERO;
                    dateOut = ReformatDate ( strFormat , date );
                    break;
                case kTimeFrame_1hr  :    // use default formatter.
                    dateOut = getTimeSlotHour(date) ;
                    break;
                case kTimeFrame_1week:
                    // the Monday of the date's week, yyyy/MM/dd 00:00:00: a week number read with
                    // the calendar year would put a late-December week 1 in that year's January
                    Calendar monday = Calendar.getInstance();
                    monday.setFirstDayOfWeek(Calendar.MONDAY);
                    monday.setTime(date);
                    monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    strFormat = "yyyy" + SLASH + "MM" + SLASH + "dd" + SPACE + TIME_ZERO ;
                    dateOut = ReformatDate ( strFormat, monday.getTime()) ;
                    break;
                default:
                    dateOut = date ;
            }
        }
        return dateOut;
    }


    /**
     * get the string date, given a date
     * @param date date object
     * @return a string date representation (format in the default time zone)
     */
    public static String getStringDateDay(Date date) {
        String dateString="";
        if (date!=null) {
            SimpleDateFormat sfmt = new SimpleDateFormat(kDateFormatDay);
            dateString = sfmt.format(date);
        }
        return dateString;
    }

    /**
     * get the string date, given a date
     * @param date date object
     * @return a string date representation (format in the default time zone)
     */
    public static String getStringDateMonth(Date date) {
        String dateString="";
        if (date!=null) {
            SimpleDateFormat sfmt = new SimpleDateFormat(kDateFormatMonth); // yyyyMM
            dateString = sfmt.format(date);
        }
        return dateString;    }

    public static Date getDateDay(Date date) {
        return ReformatDate(kDateFormatDay , date);
    }

    public static Date getDateWeek(Date date) {
        return getTimeMatchingTimeFrame(kTimeFrame_1week, date);
    }

    public static Date getDateMonth(Date date) {
        return ReformatDate(kDateFormatMonth , date);
    }



    /**
     * Builds a cache key such as "H2012072310" for 10:53 with kTimeFrame_1hr. Keys for both day
     * constants coincide.
     */
    public static String prepareDateForKey(int timeFrame, Date dateIN) {
        String strDate = "" ;
        if (dateIN!=null) {
            String dateFormat = kDateFormatMinute ;
            String prefixKey  = null ;
            // first should cut off the minutes/seconds
            Date date = DateUtils.getTimeMatchingTimeFrame(timeFrame, dateIN) ;
            switch (timeFrame) {
                case kTimeFrame_15min :
                    dateFormat = kDateFormatMinute;
                    prefixKey = "15m" ;
                    break;
                case kTimeFrame_1day :
                case kTimeFrame_1day2 :
                    dateFormat = kDateFormatDay;
                    prefixKey = "D" ;
                    break;
                case kTimeFrame_1month :
                    dateFormat = kDateFormatMonth;
                    prefixKey = "M" ;
                    break;
                case kTimeFrame_1hr  :    // use default formatter.
                    dateFormat = kDateFormatHour;
                    prefixKey = "H" ;
                    break;
                case kTimeFrame_1week:
                    // the day of the week's Monday: a week number has no week year to go with it
                    dateFormat = kDateFormatDay;
                    prefixKey = "W" ;
                    break;
                // For an unrecognised timeframe prefixKey stays null, so the key starts with the
                // text "null", followed by the minute format.
                default:
            }

            SimpleDateFormat sFmt = new SimpleDateFormat( dateFormat);
            strDate = prefixKey + sFmt.format(date);
        }
        return strDate;
    }

    /**
     * "GMT" is used as UTC; it has no daylight saving offset.
     */
    public static TimeZone getUTCTimeZone() {
        return TimeZone.getTimeZone("GMT");
    }

    public static Calendar getUTCCalendar() {
        return Calendar.getInstance(getUTCTimeZone());
    }



}
