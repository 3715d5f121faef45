/*
 * Throws when a condition the code relies on does not hold.
 */
package aries.util;

public class Assertion {
	public static void check(boolean condition) {
		if (!condition)
			throw new IllegalStateException("assertion failed");
	}

	public static void check(boolean condition, String message) {
		if (!condition)
			throw new IllegalStateException("assertion failed: " + message);
	}
}
