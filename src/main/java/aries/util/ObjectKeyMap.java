/*
 * A synchronized hash table keyed by any non-null Object, in the pattern of the JDK 1.x
 * Hashtable: buckets of chained entries, each remembering its key's hash, and a table that grows
 * to twice plus one when the count reaches capacity times the load factor. StringKeyHashtable
 * and ThreadKeyHashtable are this table with other key types.
 */
package aries.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ObjectKeyMap {

	static final class Entry {
		final int hash;
		final Object key;
		Object value;
		Entry next;

		Entry(int hash, Object key, Object value, Entry next) {
			this.hash = hash;
			this.key = key;
			this.value = value;
			this.next = next;
		}
	}

	Entry[] table;
	private int count;
	private int threshold;
	private final float loadFactor;

	public ObjectKeyMap() {
		this(11, 0.75f);
	}

	public ObjectKeyMap(int initialCapacity, float loadFactor) {
		if (initialCapacity <= 0)
			initialCapacity = 1;
		this.loadFactor = loadFactor;
		table = new Entry[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
	}

	public synchronized int size() {
		return count;
	}

	public synchronized boolean isEmpty() {
		return count == 0;
	}

	public synchronized boolean containsKey(Object key) {
		return find(key) != null;
	}

	public synchronized Object get(Object key) {
		Entry e = find(key);
		return e == null ? null : e.value;
	}

	private Entry find(Object key) {
		int hash = key.hashCode();
		Entry[] tab = table;
		for (Entry e = tab[(hash & 0x7FFFFFFF) % tab.length]; e != null; e = e.next) {
			if (e.hash == hash && e.key.equals(key))
				return e;
		}
		return null;
	}

	/**
	 * Returns the value the key had before, or null.
	 */
	public synchronized Object put(Object key, Object value) {
		Entry e = find(key);
		if (e != null) {
			Object old = e.value;
			e.value = value;
			return old;
		}
		// Only a new key can grow the table: with 11 and 0.75 the ninth key makes it 23.
		if (count >= threshold)
			rehash();
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % table.length;
		table[index] = new Entry(hash, key, value, table[index]);
		count++;
		return null;
	}

	public synchronized Object remove(Object key) {
		int hash = key.hashCode();
		Entry[] tab = table;
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (Entry e = tab[index], prev = null; e != null; prev = e, e = e.next) {
			if (e.hash == hash && e.key.equals(key)) {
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
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
		table = newTable;
	}

	synchronized Enumeration enumerate(boolean keys) {
		return count == 0 ? EMPTY : new Enumerator(table, keys);
	}

	/**
	 * Walks the table it was given from the last bucket to the first. Like the JDK 1.x Hashtable
	 * it takes no lock: entries put or removed meanwhile may or may not be seen.
	 */
	static final class Enumerator implements Enumeration {
		private final Entry[] table;
		private final boolean keys;
		private int index;
		private Entry entry;

		Enumerator(Entry[] table, boolean keys) {
			this.table = table;
			this.keys = keys;
			this.index = table.length;
		}

		public boolean hasMoreElements() {
			while (entry == null && index > 0)
				entry = table[--index];
			return entry != null;
		}

		public Object nextElement() {
			if (!hasMoreElements())
				throw new NoSuchElementException();
			Entry e = entry;
			entry = e.next;
			return keys ? e.key : e.value;
		}
	}

	static final Enumeration EMPTY = new EmptyEnumerator();

	static final class EmptyEnumerator implements Enumeration {
		public boolean hasMoreElements() {
			return false;
		}

		public Object nextElement() {
			throw new NoSuchElementException();
		}
	}
}
