/*
 * Encodes a float as the four big-endian bytes of its IEEE 754 bits (Float.floatToIntBits).
 */
package aries.util;

public class Float32Marshaller {
	public static ImmutableByteArray marshall(float value) {
		return Int32Marshaller.marshall(Float.floatToIntBits(value));
	}
}
