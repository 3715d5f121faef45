/*
 * Marshalls a long via SmallValueCachedBigEndianIntMarshaller with the argument 8.
 */
package aries.util;

public class Int64Marshaller {
	public static ImmutableByteArray marshall(long value) {
		return SmallValueCachedBigEndianIntMarshaller.marshall(value, 8);
	}
}
