/*
 * Formats a duration given in seconds or milliseconds as a clock string: mm:ss below one hour and
 * HH:mm:ss from one hour up. A Joda-Time period is split into hours, minutes and seconds, and each
 * field is zero-padded to two digits.
 */
package sg.vallavio.laylio.common.utils;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatterBuilder;

public class TimeDisplayUtils {

	private static final String SEPARATOR = ":";

	/**
	 * Formats the duration given by seconds as digital clock display. e.g. 4 (seconds) => 00:04
	 * 
	 * @param seconds
	 * @return formatted duration
	 */
	public static String getFormattedDisplayBySeconds(final int seconds) {
		// normalizedStandard splits the total into fields. For example, 3725 seconds becomes 1 h 2
		// m 5 s and prints as 01:02:05.
		final Period periodObject = Period.seconds(seconds).normalizedStandard();

		final PeriodFormatterBuilder fb = new PeriodFormatterBuilder().printZeroAlways();

		if (seconds >= 3600) {
			return fb.minimumPrintedDigits(2).appendHours().appendSeparator(SEPARATOR).minimumPrintedDigits(2).appendMinutes().appendSeparator(SEPARATOR).minimumPrintedDigits(2).appendSeconds().toFormatter().print(periodObject);
		} else if (seconds >= 0 && seconds < 3600) {
			return fb.minimumPrintedDigits(2).appendMinutes().appendSeparator(SEPARATOR).minimumPrintedDigits(2).appendSeconds().toFormatter().print(periodObject);
		}

		// Reached only for negative input.
		return "Unknown duration";

	}

	/**
	 * Formats the duration given by milliseconds as digital clock display.
	 * 
	 * @param milli
	 * @return formatted duration
	 */
	public static String getFormattedDisplayByMillis(final long milli) {
		// The long is cast to int first, so values beyond the int range wrap around before the
		// range checks run.
		final int millis = (int) milli;
		final Period periodObject = Period.millis(millis).normalizedStandard();

		final PeriodFormatterBuilder fb = new PeriodFormatterBuilder().printZeroAlways();

		if (millis >= 3600000) {
			return fb.minimumPrintedDigits(2).appendHours().appendSeparator(SEPARATOR).minimumPrintedDigits(2).appendMinutes().appendSeparator(SEPARATOR).minimumPrintedDigits(2).appendSeconds().toFormatter().print(periodObject);
		} else if (millis >= 0 && millis < 3600000) {
			// Milliseconds below a full second are not printed, so 999 prints as 00:00.
			return fb.minimumPrintedDigits(2).appendMinutes().appendSeparator(SEPARATOR).minimumPrintedDigits(2).appendSeconds().toFormatter().print(periodObject);
		}

		return "--:--:--";
	}
}
