package sg.vallavio.laylio.common.utils;

import org.a.a.e.k;
import org.a.a.p;

public class TimeDisplayUtils {

	private static final String SEPARATOR = ":";

	/**
	 * Formats the duration given by seconds as digital clock display. e.g. 4 (seconds) => 00:04
	 * 
	 * @param seconds
	 * @return formatted duration
	 */
	public static String getFormattedDisplayBySeconds(final int seconds) {
		// Seconds are normalised into hours, minutes and seconds so the formatter does not print
		// raw seconds.
		final p periodObject = p.a(seconds).i();

		final k fb = new k().c();

		// Hours are shown only from one hour on; for example 3725 gives 01:02:05 and 65 gives
		// 01:05.
		if (seconds >= 3600) {
			return fb.a(2).h().c(SEPARATOR).a(2).i().c(SEPARATOR).a(2).j().a().a(periodObject);
		} else if (seconds >= 0 && seconds < 3600) {
			return fb.a(2).i().c(SEPARATOR).a(2).j().a().a(periodObject);
		}

		// Only negative input reaches this point.
		return "Unknown duration";

	}

	/**
	 * Formats the duration given by milliseconds as digital clock display.
	 * 
	 * @param milli
	 * @return formatted duration
	 */
	public static String getFormattedDisplayByMillis(final long milli) {
		// The millisecond value is cast to int, so values above the int range wrap around before
		// the checks.
		final int seconds = (int) milli;
		final p periodObject = p.b(seconds).i();

		final k fb = new k().c();

		// 3600000 milliseconds is one hour, the same cut-off as the seconds version.
		if (seconds >= 3600000) {
			return fb.a(2).h().c(SEPARATOR).a(2).i().c(SEPARATOR).a(2).j().a().a(periodObject);
		} else if (seconds >= 0 && seconds < 3600000) {
			return fb.a(2).i().c(SEPARATOR).a(2).j().a().a(periodObject);
		}

		return "--:--:--";
	}
}
