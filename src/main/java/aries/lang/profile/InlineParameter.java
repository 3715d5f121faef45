/*
 * A literal found in the SQL text, and the index of its first character (-1 when unknown).
 */
package aries.lang.profile;

public class InlineParameter {
	public final String value;
	public final int charIndexOrN1;

	public InlineParameter(String value, int charIndexOrN1) {
		this.value = value;
		this.charIndexOrN1 = charIndexOrN1;
	}
}
