/*
 * One-argument function over untyped objects, in the style of BiFunction.
 */
package aries.util;

public interface Function {
	public Object get(Object arg);
}
