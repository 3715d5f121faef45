/*
 * Converts a text value, e.g. a parameter number from the config, to a number.
 */
package aries.util;

public class Cast {
	private final String value;

	public Cast(String value) {
		this.value = value;
	}

	public int cint() {
		return Integer.parseInt(value.trim());
	}
}
