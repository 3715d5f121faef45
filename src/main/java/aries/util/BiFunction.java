/*
 * Two-argument function over untyped objects that returns an untyped result.
 */
package aries.util;

public interface BiFunction {
	public Object get(Object arg1, Object arg2);
}
