/*
 * Combines two untyped arguments into one untyped result.
 */
package aries.util;

public interface BinaryOperator {
	public Object apply(
		Object arg1,
		Object arg2
	);
}
