/*
 * Tells whether an array of strings holds any non-empty value.
 */
package aries.util;

public class Check {
	public static boolean isNotNone(String[] values) {
		if (values == null)
			return false;
		for (int i = 0; i < values.length; i++) {
			if (StringUtils.isNotNone(values[i]))
				return true;
		}
		return false;
	}
}
