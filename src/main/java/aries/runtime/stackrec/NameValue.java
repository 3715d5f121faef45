/*
 * Immutable pairing of a name with a long value.
 */
package aries.runtime.stackrec;

public class NameValue {
	public final String name;
	public final long value;

	public NameValue(String name, long value) {
		this.name = name;
		this.value = value;
	}
}
