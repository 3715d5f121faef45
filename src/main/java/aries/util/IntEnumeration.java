/*
 * Enumeration of primitive ints, without boxing.
 */
package aries.util;

public interface IntEnumeration {
	boolean hasMoreInt();

	int nextInt();
}
