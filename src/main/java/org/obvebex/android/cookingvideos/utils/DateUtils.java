/*
 * Static helpers for comparing calendar days, formatting millisecond durations and moving dates to
 * day boundaries. The Date versions of the day checks load two shared static calendars under the
 * class lock, then pass them to the Calendar comparison, which matches era, year and day of year.
 * The other methods build their own calendars. Durations are split into seconds, minutes, hours
 * and days by repeated division and remainder before formatting.
 */
package org.obvebex.android.cookingvideos.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date utils
 */
public class DateUtils {
	/**
	 * Same value as ONE_DAY. daysBetween divides by it, so a 47-hour gap counts as 1 day.
	 */
	final static long MILLIS_IN_A_DAY = 1000L * 60 * 60 * 24;
	/**
	 * Shared scratch calendars, touched only inside the synchronized Date methods, which set both
	 * before comparing so concurrent callers cannot mix values.
	 */
	final private static GregorianCalendar gc1 = new GregorianCalendar();
	final private static GregorianCalendar gc2 = new GregorianCalendar();

	public final static long ONE_SECOND = 1000;
	/**
	 * SECONDS, MINUTES and HOURS are the divisors used to split a duration, not millisecond
	 * amounts; the ONE_* constants are the millisecond sizes.
	 */
	public final static long SECONDS = 60;

	public final static long ONE_MINUTE = ONE_SECOND * 60;
	public final static long MINUTES = 60;

	public final static long ONE_HOUR = ONE_MINUTE * 60;
	public final static long HOURS = 24;

	public final static long ONE_DAY = ONE_HOUR * 24;

	/**
	 * isSameDay - parameters can be Dates OR Calendar objects
	 */
	public static synchronized boolean isSameDay(Date d1, Date d2) {
		gc1.setTime(d1);
		gc2.setTime(d2);
		return isSameDay(gc1, gc2);
	}

	/**
	 * isSameDay - parameters can be Dates OR Calendar objects
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		// A null on either side throws instead of returning false.
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
					.get(Calendar.DAY_OF_YEAR) == cal2
					.get(Calendar.DAY_OF_YEAR));
	}

	/*
	 * True if d1 is the day before d2. Otherwise returns false
	 */
	public static synchronized boolean isDayBefore(Date d1, Date d2) {

		gc1.setTime(d1);
		// Steps d2 back exactly 24 hours, then checks whether d1 falls on that calendar day; any
		// time of day in d1 matches.
		gc2.setTime(new Date(d2.getTime() - ONE_DAY));

		return isSameDay(gc1, gc2);
	}

	/*
	 * True if the date is today. Otherwise returns false.
	 */
	public static boolean isToday(Calendar cal1) {
		GregorianCalendar mGC2 = new GregorianCalendar();
		Date todayDate = new Date();
		mGC2.setTime(todayDate);
        return isSameDay(cal1, mGC2);
	}
	
	/*
	 * True if the date is yesterday. Otherwise returns false.
	 */
	public static boolean isYesterday(Calendar cal1) {
		// Yesterday means the calendar day that holds the instant 24 hours before now.
		long todayMillis = (new Date()).getTime();
		long yesterdayM = todayMillis - ONE_DAY;
		Date yesterdayDate = new Date(yesterdayM);
		GregorianCalendar mGC = new GregorianCalendar();
        mGC.setTime(yesterdayDate);
		return isSameDay(cal1, mGC);
	}
	
	/* Converts a time in milliseconds to a string like this: [Nd]HH:MM:ss */
	public static String millisToShortDHMS(long duration) {
		String res = "";
		long temp = 0;
		// Example: 90061000 ms is 90061 s, which gives 1 s, then 1501 min gives 1 min, 25 h gives
		// 1 h, and 1 day remains, so the result is "1d01:01:01"; 125000 ms gives "02:05" because
		// hours and days are zero.
		temp = duration / ONE_SECOND;
		int seconds = (int) (temp % SECONDS);
		temp = temp / SECONDS;
		int minutes = (int) (temp % MINUTES);
		temp = temp / MINUTES;
		int hours = (int) (temp % HOURS);
		temp = temp / HOURS;
		int days = (int) (temp);
		if (days == 0) {
			if (hours == 0) {
				res = String.format("%02d:%02d", minutes, seconds);
			} else {
				res = String.format("%02d:%02d:%02d", hours, minutes,
						seconds);
			}
		} else {
			res = String.format("%dd%02d:%02d:%02d", days, hours, minutes,
					seconds);
		}
		return res;
	}

	/* Returns the seconds part (0-59) of a time in milliseconds */
	public static long millisToSeconds(long duration) {
		long temp = 0;
			// Remainder after whole minutes, e.g. 125000 ms gives 5.
			temp = duration / ONE_SECOND;
			int seconds = (int) (temp % SECONDS);
		return seconds;
	}

	/* Converts a time in milliseconds to a string like this: [Nd]HH:MM */
	public static String millisToShortDHM(long duration) {
		String res = "";
		long temp = 0;
		// Integer division drops the seconds, e.g. 3900000 ms is 65 min, shown as "01:05".
		temp = duration / ONE_SECOND / SECONDS;
		int minutes = (int) (temp % MINUTES);
		temp = temp / MINUTES;
		int hours = (int) (temp % HOURS);
		temp = temp / HOURS;
		int days = (int) (temp);
		if (days == 0) {
			res = String.format("%02d:%02d", hours, minutes);
		} else {
			res = String.format("%dd%02d:%02d", days, hours, minutes);
		}
		return res;
	}

	/*
	 * Returns the number of days between two dates
	 */
	static public int daysBetween(Date d1, Date d2) {
		// The difference is absolute, so argument order does not matter, and partial days are
		// floored.
		long diff = Math.abs(d2.getTime() - d1.getTime());
		return (int) (diff / MILLIS_IN_A_DAY);
	}

	static public String getMonthsAndDaysSince(Date d1) {
		GregorianCalendar now = new GregorianCalendar();
		GregorianCalendar past = new GregorianCalendar();
		past.setTime(d1);
		int y1 = now.get(Calendar.YEAR);
		int m1 = now.get(Calendar.MONTH);
		int y2 = past.get(Calendar.YEAR);
		int m2 = past.get(Calendar.MONTH);
		// Counts calendar months and ignores the day, e.g. January to March gives 2 whatever the
		// days of the month are.
		int monthsBetween = Math.abs(y1 * 12 + m1 - (y2 * 12 + m2));
		String result = "";
		// A matching day of the month gives the anniversary text; a past day exactly one above
		// today's gives "Almost N month(s)!" and returns early with no day count.
		if (now.get(Calendar.DAY_OF_MONTH) == past.get(Calendar.DAY_OF_MONTH)) {
			result = result + "Happy " + monthsBetween + " months!!!";
		} else {
			int daysBetween = now.get(Calendar.DAY_OF_MONTH)
					- past.get(Calendar.DAY_OF_MONTH);
			// With zero months only the day count is written, e.g. the 5th to the 10th of the same
			// month gives "5 days".
			if (monthsBetween == 0) {
			} else if (monthsBetween == 1) {
				if (daysBetween == -1) {
					result = result + "Almost " + monthsBetween + " month!";
					return result;
				} else {
					result = result + "1 Month and ";
				}
			} else {
				if (daysBetween == -1) {
					result = result + "Almost " + monthsBetween + " months!";
					return result;
				} else {
					result = result + monthsBetween + " Months and ";
				}
			}
			if (daysBetween == 0) {
			} else if (daysBetween == 1) {
				result = result + "1 day";
			} else {
				result = result + daysBetween + " days";
			}
		}
		return result;
	}

	static public Date getDateInLastWeek() {
		// Seven days before now, at the start of that day.
		Date d = new Date();
		long mTime = d.getTime() - 7 * ONE_DAY;
		d = new Date(mTime);
		return resetHoursMinutesSeconds(d);
	}

	/*
	 * Reset hours, mins & secs
	 */
	static public Date resetHoursMinutesSeconds(Date d) {
		GregorianCalendar g = new GregorianCalendar();
		g.setTime(d);
		// Works on a fresh calendar in the default time zone, so the date stays the same local
		// day.
		g.set(Calendar.HOUR_OF_DAY, 0);
		g.set(Calendar.MINUTE, 0);
		g.set(Calendar.SECOND, 0);
		return (g.getTime());
	}
	
	/*
	 * Set hours, mins & secs to day limit
	 */
	static public Date setHoursMinutesSecondsToDayLimit(Date d) {
		GregorianCalendar g = new GregorianCalendar();
		g.setTime(d);
		// Counterpart of resetHoursMinutesSeconds: the same local day, moved to 23:59:59.
		g.set(Calendar.HOUR_OF_DAY, 23);
		g.set(Calendar.MINUTE, 59);
		g.set(Calendar.SECOND, 59);
		return (g.getTime());
	}
}
