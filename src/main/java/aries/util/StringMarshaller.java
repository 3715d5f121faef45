/*
 * Encodes a String as its UTF-8 bytes, with no length of its own: the enclosing
 * ByteArrayListMarshaller writes each piece's length. A null String gives the empty array, the
 * same as ""; callers that must tell null apart wrap this in NullableMarshaller.
 */
package aries.util;

import java.nio.charset.Charset;

public class StringMarshaller {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static final Marshaller INSTANCE = new Marshaller() {
		public ImmutableByteArray marshall(Object obj) {
			// A non-String argument throws ClassCastException.
			String value = (String) obj;
			if (value == null || value.length() == 0) {
				return EmptyImmutableByteArray.INSTANCE;
			}
			return ImmutableByteArrayFromBytes.wrap(value.getBytes(UTF8));
		}
	};
}
