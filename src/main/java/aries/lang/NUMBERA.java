/*
 * An array of numbers of any width; a 4-byte count, then the elements.
 */
package aries.lang;

public abstract class NUMBERA extends TYPE {

	public abstract int length();

	public abstract long longValue(int i);

	public String stringValue(int i) {
		return String.valueOf(longValue(i));
	}
}
