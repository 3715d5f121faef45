/*
 * A synchronized set of primitive ints, kept as the keys of a LongKeyHashtable.
 */
package aries.util;

public class IntSet {
	private final LongKeyHashtable table;

	public IntSet() {
		table = new LongKeyHashtable();
	}

	public IntSet(int initialCapacity, float loadFactor) {
		table = new LongKeyHashtable(initialCapacity, loadFactor);
	}

	/**
	 * Adds key; returns 0 if it was new and key if it was already there (so a caller tells "new"
	 * by 0, as with getFast).
	 */
	public int put(int key) {
		synchronized (table) {
			if (table.containsKey(key))
				return key;
			table.put(key, null);
			return 0;
		}
	}

	public boolean contains(int key) {
		return table.containsKey(key);
	}

	/**
	 * key if it is in the set, else 0.
	 */
	public int getFast(int key) {
		return table.containsKey(key) ? key : 0;
	}

	public void remove(int key) {
		table.remove(key);
	}

	public boolean isEmpty() {
		return table.isEmpty();
	}

	public int size() {
		return table.size();
	}

	/**
	 * The elements at this moment.
	 */
	public IntEnumeration elements() {
		final long[] keys = table.keyArray();
		return new IntEnumeration() {
			private int i = 0;

			public boolean hasMoreInt() {
				return i < keys.length;
			}

			public int nextInt() {
				return (int) keys[i++];
			}
		};
	}
}
