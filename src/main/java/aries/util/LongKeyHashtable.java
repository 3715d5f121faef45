/*
 * A synchronized hash table keyed by primitive longs, in the pattern of the JDK 1.x Hashtable,
 * so that keys are never boxed. IntKeyHashtable is the same table used with int keys.
 */
package aries.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class LongKeyHashtable {

	static final class Entry {
		final long key;
		Object value;
		Entry next;

		Entry(long key, Object value, Entry next) {
			this.key = key;
			this.value = value;
			this.next = next;
		}
	}

	private Entry[] table;
	private int count;
	private int threshold;
	private final float loadFactor;

	public LongKeyHashtable() {
		this(11, 0.75f);
	}

	public LongKeyHashtable(int initialCapacity, float loadFactor) {
		if (initialCapacity <= 0)
			initialCapacity = 1;
		this.loadFactor = loadFactor;
		table = new Entry[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
	}

	private static int indexOf(long key, int length) {
		// Both halves count, so keys 5 and 2^32+5 usually land in different buckets.
		return ((int) (key ^ (key >>> 32)) & 0x7FFFFFFF) % length;
	}

	public synchronized int size() {
		return count;
	}

	public synchronized boolean isEmpty() {
		return count == 0;
	}

	public synchronized boolean containsKey(long key) {
		return find(key) != null;
	}

	public synchronized Object get(long key) {
		Entry e = find(key);
		return e == null ? null : e.value;
	}

	private Entry find(long key) {
		Entry[] tab = table;
		for (Entry e = tab[indexOf(key, tab.length)]; e != null; e = e.next) {
			if (e.key == key)
				return e;
		}
		return null;
	}

	/**
	 * Returns the value the key had before, or null.
	 */
	public synchronized Object put(long key, Object value) {
		Entry e = find(key);
		if (e != null) {
			Object old = e.value;
			e.value = value;
			return old;
		}
		if (count >= threshold)
			rehash();
		int index = indexOf(key, table.length);
		table[index] = new Entry(key, value, table[index]);
		count++;
		return null;
	}

	public synchronized Object remove(long key) {
		Entry[] tab = table;
		int index = indexOf(key, tab.length);
		for (Entry e = tab[index], prev = null; e != null; prev = e, e = e.next) {
			if (e.key == key) {
				if (prev != null)
					prev.next = e.next;
				else
					tab[index] = e.next;
				count--;
				return e.value;
			}
		}
		return null;
	}

	public synchronized void clear() {
		Entry[] tab = table;
		for (int index = tab.length; --index >= 0;)
			tab[index] = null;
		count = 0;
	}

	private void rehash() {
		Entry[] oldTable = table;
		int newCapacity = oldTable.length * 2 + 1;
		Entry[] newTable = new Entry[newCapacity];
		threshold = (int) (newCapacity * loadFactor);
		for (int i = oldTable.length; i-- > 0;) {
			for (Entry old = oldTable[i]; old != null;) {
				Entry e = old;
				old = old.next;
				int index = indexOf(e.key, newCapacity);
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
		table = newTable;
	}

	/**
	 * The keys at this moment, in table order.
	 */
	synchronized long[] keyArray() {
		long[] keys = new long[count];
		int i = 0;
		for (int index = table.length; --index >= 0;) {
			for (Entry e = table[index]; e != null; e = e.next)
				keys[i++] = e.key;
		}
		return keys;
	}

	/**
	 * The values, read from the table as it is when each is reached, like the JDK 1.x Hashtable.
	 */
	public synchronized Enumeration elements() {
		final Entry[] tab = table;
		return new Enumeration() {
			private int index = tab.length;
			private Entry entry;

			public boolean hasMoreElements() {
				while (entry == null && index > 0)
					entry = tab[--index];
				return entry != null;
			}

			public Object nextElement() {
				if (!hasMoreElements())
					throw new NoSuchElementException();
				Entry e = entry;
				entry = e.next;
				return e.value;
			}
		};
	}
}
