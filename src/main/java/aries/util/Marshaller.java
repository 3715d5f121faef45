/*
 * Turns one value into its marshalled bytes; the implementations cast the argument to the type
 * they encode.
 */
package aries.util;

public interface Marshaller {
	ImmutableByteArray marshall(Object obj);
}
