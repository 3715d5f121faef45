/*
 * A set of primitive longs: the existing LongKeyHashBox, with the names its callers use and an
 * enumeration of the elements.
 */
package aries.util;

public class LongSet extends LongKeyHashBox {
	public LongSet(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public void put(long key) {
		add(key);
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * The elements at this moment.
	 */
	public LongEnumeration elements() {
		final long[] keys;
		synchronized (this) {
			keys = new long[size()];
			int i = 0;
			for (int index = table.length; --index >= 0;) {
				for (Entry e = table[index]; e != null; e = e.next)
					keys[i++] = e.hash;
			}
		}
		return new LongEnumeration() {
			private int i = 0;

			public boolean hasMoreLong() {
				return i < keys.length;
			}

			public long nextLong() {
				return keys[i++];
			}
		};
	}
}
