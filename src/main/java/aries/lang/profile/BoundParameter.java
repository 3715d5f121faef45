/*
 * A value bound to a statement parameter: its key, text and type, and where it sits in the SQL
 * text (-1 when unknown).
 */
package aries.lang.profile;

public class BoundParameter {
	public final String key;
	public final String value;
	public final byte type;
	public final int startCharIndexOrN1;
	public final int endCharIndexOrN1;

	public BoundParameter(String key, String value, byte type, int startCharIndexOrN1, int endCharIndexOrN1) {
		this.key = key;
		this.value = value;
		this.type = type;
		this.startCharIndexOrN1 = startCharIndexOrN1;
		this.endCharIndexOrN1 = endCharIndexOrN1;
	}
}
