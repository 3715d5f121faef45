/*
 * Encodes a single byte as a one-element array; INSTANCE adapts this to the Marshaller interface,
 * where a non-Byte argument fails the cast and a null Byte fails on unboxing.
 */
package aries.util;

public class ByteMarshaller {
	
	public static final Marshaller INSTANCE = new Marshaller() {
		public ImmutableByteArray marshall(Byte arg) {
			return ByteMarshaller.marshall(arg);
		}
		public ImmutableByteArray marshall(Object arg) {
			return marshall((Byte)arg);
		}
	};
	
	public static ImmutableByteArray marshall(byte arg) {
		return SingleElementImmutableByteArray.create(arg);
	}
}
