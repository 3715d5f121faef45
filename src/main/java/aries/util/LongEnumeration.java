/*
 * Enumeration of primitive longs, without boxing.
 */
package aries.util;

public interface LongEnumeration {
	boolean hasMoreLong();

	long nextLong();
}
