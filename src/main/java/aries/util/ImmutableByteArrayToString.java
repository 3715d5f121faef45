/*
 * Renders an ImmutableByteArray as its signed byte values in parentheses, like
 * ImmutableListToString.toStringV2: bytes 1 and -2 give (1,-2), and an empty array gives ().
 */
package aries.util;

public class ImmutableByteArrayToString {
	public static String toStringV2(ImmutableByteArray array) {
		final StringBuilder sb = new StringBuilder("(");
		array.iterate(0, array.length(), new ByteArrayVisitor() {
			public void visit(byte b) {
				if (sb.length() > 1)
					sb.append(',');
				sb.append(b);
			}
		});
		return sb.append(')').toString();
	}
}
