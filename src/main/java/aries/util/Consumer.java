/*
 * Takes one untyped object and returns nothing.
 */
package aries.util;

public interface Consumer {
	public void consume(Object obj);
}
