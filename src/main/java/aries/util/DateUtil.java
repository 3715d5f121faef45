/*
 * Date and time texts in the local time zone.
 */
package aries.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats epoch milliseconds as local-time texts through one private helper; each current-time
 * method reads System.currentTimeMillis once and passes that value on.
 */
public class DateUtil {
	public static String getTimestampString(long time) {
		return format("yyyy-MM-dd HH:mm:ss.SSS", time);
	}

	public static String getCurrentTimestampString() {
		return getTimestampString(System.currentTimeMillis());
	}

	/** HHmmss */
	public static String getCurrentTimeString() {
		return format("HHmmss", System.currentTimeMillis());
	}

	public static String getCurrentYYYYMMDD() {
		return getYYYYMMDD(System.currentTimeMillis());
	}

	public static String getYYYYMMDD(long time) {
		return format("yyyyMMdd", time);
	}

	/**
	 * A new SimpleDateFormat is built on each call because its instances are not safe to share
	 * between threads.
	 */
	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
