/*
 * Date arithmetic on yyyyMMdd texts.
 */
package aries.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/** the day <code>days</code> days before the given yyyyMMdd day (local time, at midnight) */
	public static Date beforeDate(String yyyymmdd, int days) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyyMMdd").parse(yyyymmdd));
		} catch (ParseException e) {
			throw new IllegalArgumentException(yyyymmdd);
		}
		c.add(Calendar.DATE, -days);
		return c.getTime();
	}
}
