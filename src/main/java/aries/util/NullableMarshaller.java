/*
 * Encodes a value that may be null as a ByteArrayListMarshaller list: null is the empty list
 * (the single byte 0) and a value is a list of one item, its bytes from the given marshaller.
 * The reader tells "absent" from "present but empty" by the count.
 */
package aries.util;

public class NullableMarshaller {
	public static ImmutableByteArray marshall(Marshaller marshaller, Object nullable) {
		if (nullable == null) {
			return ByteArrayListMarshaller.marshall();
		}
		return ByteArrayListMarshaller.marshall(marshaller.marshall(nullable));
	}
}
