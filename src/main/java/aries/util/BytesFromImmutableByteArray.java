/*
 * Copies the bytes of an ImmutableByteArray into a new byte array.
 */
package aries.util;

public class BytesFromImmutableByteArray {
	public static byte[] create(ImmutableByteArray array) {
		final byte[] bytes = new byte[array.length()];
		array.iterate(0, bytes.length, new ByteArrayVisitor() {
			int i = 0;

			public void visit(byte b) {
				bytes[i++] = b;
			}
		});
		return bytes;
	}
}
