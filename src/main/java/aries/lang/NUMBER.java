/*
 * A single number of any width; callers that accept several widths read it through longValue or
 * intValue.
 */
package aries.lang;

public abstract class NUMBER extends TYPE {

	public abstract long longValue();

	public abstract int intValue();
}
