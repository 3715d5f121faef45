package aries.nio;

import aries.util.ByteArrayVisitor;
import aries.util.ImmutableByteArray;

/**
 * An ImmutableByteArray held in one contiguous array of its own.
 */
public class FlattenImmutableByteArray implements ImmutableByteArray {
	private final byte[] bytes;

	FlattenImmutableByteArray(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Copies the given bytes into one array; an already flat array is returned as it is.
	 */
	public static ImmutableByteArray create(ImmutableByteArray source) {
		if (source instanceof FlattenImmutableByteArray) {
			return source;
		}
		final byte[] copy = new byte[source.length()];
		source.iterate(0, copy.length, new ByteArrayVisitor() {
			int i = 0;

			public void visit(byte b) {
				copy[i++] = b;
			}
		});
		return new FlattenImmutableByteArray(copy);
	}

	/**
	 * The bytes of the given array; no copy when it is flat.
	 */
	static byte[] toBytes(ImmutableByteArray array) {
		return ((FlattenImmutableByteArray) create(array)).bytes;
	}

	public byte get(int index) {
		return bytes[index];
	}

	public int length() {
		return bytes.length;
	}

	public void iterate(int startIndex, int endIndex, ByteArrayVisitor visitor) {
		for (int i = startIndex; i < endIndex; ++i) {
			visitor.visit(bytes[i]);
		}
	}
}
