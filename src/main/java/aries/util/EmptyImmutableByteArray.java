/*
 * The shared byte array of length 0.
 */
package aries.util;

/**
 * Holds one shared ImmutableByteArray of length zero, so callers can reuse it instead of building
 * empty arrays.
 */
public class EmptyImmutableByteArray {
	public static final ImmutableByteArray INSTANCE = new ImmutableByteArray() {
		public byte get(int index) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}

		public int length() {
			return 0;
		}

		// There are no bytes to visit, so the visitor is never called, whatever range is given.
		public void iterate(int startIndex, int endIndex, ByteArrayVisitor visitor) {
		}

		public String toString() {
			return ImmutableByteArrayToString.toStringV2(this);
		}
	};
}
