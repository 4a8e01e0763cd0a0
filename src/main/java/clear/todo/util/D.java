/*
 * Converts between Date and the strings the app uses. Stored times, days, months and ids use fixed
 * Locale.US patterns, while display strings use the device locale and its 12/24-hour setting. Each
 * call builds a new SimpleDateFormat. The String overloads parse with from_s first, so they accept
 * only "yyyy-MM-dd HH:mm:ss" text.
 */
package clear.todo.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores and shows them.
 */
public class D {

	/** The stored time, which SQLite's date() and strftime() read. */
	public static String to_s_d(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	public static Date from_s(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
		} catch (ParseException e) {
			// Wraps the checked ParseException in an unchecked one carrying the bad text, so
			// callers need no throws clause.
			throw new IllegalArgumentException(time, e);
		}
	}

	public static String to_s_ymd(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	public static String this_month() {
		return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
	}

	/** Sorts with the time it was made. */
	public static String to_guid(Date date) {
		// Fixed-width 17 digits, for example "20200105100000123", so string order matches time
		// order down to the millisecond.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(date);
	}

	public static String to_timeYMDHM_WEEK_LOCALE(Date date, Context context) {
		return local("yyyyMMMdEEE", date, context);
	}

	public static String to_timeYMDHM_WEEK_LOCALE(String time, Context context) {
		return to_timeYMDHM_WEEK_LOCALE(from_s(time), context);
	}

	public static String to_timeDHM_WEEK_LOCALE(String time, Context context) {
		return local("dEEE", from_s(time), context);
	}

	// 端末の言語と12/24時間表示で
	private static String local(String skeleton, Date date, Context context) {
		// getBestDateTimePattern reorders the skeleton's fields for the locale; the skeleton only
		// names the fields, not their order.
		String hm = DateFormat.is24HourFormat(context) ? "Hm" : "hm";
		return DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton + hm), date).toString();
	}
}
