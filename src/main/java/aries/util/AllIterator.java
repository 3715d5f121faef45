/*
 * Feeds every byte of an ImmutableByteArray, first to last, to a visitor.
 */
package aries.util;

public class AllIterator {
	
	public static void iterate(
		final ImmutableByteArray arg,
		final ByteArrayVisitor visitor
	) {
		arg.iterate(
			0,
			arg.length(),
			visitor
		);
	}
}
