/*
 * Joins byte arrays end to end without copying them: the result reads through to its parts, so
 * building a message out of many small marshalled pieces costs one copy at the end
 * (BytesFromImmutableByteArray), not one per level.
 */
package aries.util;

public class MergedImmutableByteArray {
	public static ImmutableByteArray create(final ImmutableByteArray... parts) {
		// starts[i] is the index of parts[i]'s first byte in the result; starts[parts.length] is
		// the total length. Parts of length 0 take no room.
		final int[] starts = new int[parts.length + 1];
		for (int i = 0; i < parts.length; i++) {
			starts[i + 1] = starts[i] + parts[i].length();
		}
		return new ImmutableByteArray() {
			public byte get(int index) {
				int part = partOf(index);
				return parts[part].get(index - starts[part]);
			}

			public int length() {
				return starts[parts.length];
			}

			public void iterate(int startIndex, int endIndex, ByteArrayVisitor visitor) {
				// Hands each part the piece of [startIndex, endIndex) that falls inside it.
				for (int part = 0; part < parts.length && startIndex < endIndex; part++) {
					int end = Math.min(endIndex, starts[part + 1]);
					if (startIndex < end) {
						parts[part].iterate(startIndex - starts[part], end - starts[part], visitor);
						startIndex = end;
					}
				}
			}

			private int partOf(int index) {
				// The last part starting at or before index. An empty part followed by another
				// starts at the same place and so is passed over; a trailing empty part starts at
				// the total length, past every valid index.
				int lo = 0;
				int hi = parts.length - 1;
				while (lo < hi) {
					int mid = (lo + hi + 1) >>> 1;
					if (starts[mid] <= index)
						lo = mid;
					else
						hi = mid - 1;
				}
				return lo;
			}

			public String toString() {
				return ImmutableByteArrayToString.toStringV2(this);
			}
		};
	}
}
