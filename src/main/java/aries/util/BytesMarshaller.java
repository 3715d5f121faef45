/*
 * Encodes a byte[] as those bytes, without copying; the array must not change afterwards.
 */
package aries.util;

public class BytesMarshaller {
	public static final Marshaller INSTANCE = new Marshaller() {
		public ImmutableByteArray marshall(Object obj) {
			// A non-byte[] argument throws ClassCastException, and null throws on wrap's first use.
			return ImmutableByteArrayFromBytes.wrap((byte[]) obj);
		}
	};
}
