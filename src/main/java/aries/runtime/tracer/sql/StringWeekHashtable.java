/*
 * Interns strings under an int hash and holds each one through a WeakReference, so the table alone
 * does not keep a string reachable. The put and intern methods search the bucket for the hash.
 * They return the live stored string, or refill a cleared reference with the caller's string.
 * Otherwise they link a new entry, first growing the array through rehash once count reaches
 * threshold. Since lookups compare hashes only, interning "b" after an unequal "a" with the same
 * hash returns "a". Entries stay linked after their strings are collected, until remove or clear.
 */
package aries.runtime.tracer.sql;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class StringWeekHashtable {

	/**
	 * Chains of entries; a hash lives in slot (hash with sign bit cleared) modulo the array
	 * length.
	 */
	private transient Entry[] buckets;
	/**
	 * Counts linked entries, including those whose string has already been collected.
	 */
	private transient int count;
	private int threshold;
	private final float loadFactor;
	/**
	 * One shared instance serves every enumeration requested while the table is empty.
	 */
	private static EmptyEnumerator emptyEnumerator = new EmptyEnumerator();

	private static class Entry {
		int hash;
		WeakReference value;
		Entry next;

		protected Entry(int hash, WeakReference value, Entry next) {
			this.hash = hash;
			this.value = value;
			this.next = next;
		}
	}

	// A view of the Hashtable used to implement the elements() method.
	private class Enumerator implements Enumeration {
		/**
		 * Snapshot of the array taken at creation, walked from the last slot down and each chain
		 * head to tail.
		 */
		Entry[] table;
		int index;
		Entry entry; // current entry, if any

		public boolean hasMoreElements() {
			Entry e = entry;
			int i = index;
			Entry[] t = table;
			while (e == null && i > 0) {
				e = t[--i];
			}
			entry = e;
			index = i;
			return e != null;
		}

		/**
		 * Returns null for an entry whose string has already been collected.
		 */
		public Object nextElement() {
			Entry et = entry;
			int i = index;
			Entry[] t = table;
			while (et == null && i > 0) {
				et = t[--i];
			}
			entry = et;
			index = i;
			if (et != null) {
				Entry e = entry;
				entry = e.next;
				return e.value.get();
			}
			throw new NoSuchElementException("StringHashtable Enumerator");
		}

		// Constructor
		Enumerator() {
			table = buckets;
			index = table.length;
			entry = null;
		}
	}

	private static class EmptyEnumerator implements Enumeration {
		public boolean hasMoreElements() {
			return false;
		}

		public Object nextElement() {
			throw new NoSuchElementException("StringHashtable Enumerator");
		}
	}

	/**
	 * A non-positive capacity falls back to 107; with load factor 0.75 that gives threshold 80
	 * (80.25 truncated).
	 */
	public StringWeekHashtable(int initialCapacity, float loadFactor) {
		if (initialCapacity <= 0)
			initialCapacity = 107;

		this.loadFactor = loadFactor;
		buckets = new Entry[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public synchronized Enumeration elements() {
		return newEnumeration();
	}

	public synchronized String get(int hash) {
		Entry[] buckets = this.buckets;
		// Masking the sign bit keeps the index non-negative for negative hash codes.
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for (Entry entry = buckets[index]; entry != null; entry = entry.next) {
			if (entry.hash == hash) {
				return (String) entry.value.get();
			}
		}
		return null;
	}

	/**
	 * Not synchronized itself; within this class it is only called from intern, which holds the
	 * lock.
	 */
	protected void rehash() {
		int oldCapacity = buckets.length;
		Entry[] oldBuckets = buckets;

		// Capacity grows to 2n+1, e.g. 107 to 215, and threshold is recomputed from the new
		// capacity.
		int newCapacity = oldCapacity * 2 + 1;
		Entry[] newBuckets = new Entry[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		this.buckets = newBuckets;

		for (int i = oldCapacity; i-- > 0;) {
			for (Entry old = oldBuckets[i]; old != null;) {
				Entry e = old;
				old = old.next;

				// Each entry is placed by the new length and pushed onto its chain head, which
				// reverses chain order.
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newBuckets[index];
				newBuckets[index] = e;
			}
		}
	}

	public synchronized String put(String str) {
		if (str == null) {
			return null;
		}
		return intern(str.hashCode(), str);
	}

	public synchronized String intern(int hash, String str) {
		if (str == null) {
			return null;
		}
		Entry[] buckets = this.buckets;
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for (Entry entry = buckets[index]; entry != null; entry = entry.next) {
			// entries are matched by hash alone
			if (entry.hash == hash) {
				String old = (String) entry.value.get();
				// A collected string leaves its entry in place, and the caller's string is stored
				// into that entry.
				if (old == null) {
					entry.value = new WeakReference(str);
					old = str;
				}
				return old;
			}
		}

		if (count >= threshold) {
			// Rehash if maximum capacity is exceeded.
			rehash();

			// The slot must be recomputed because rehash replaced the array and changed its
			// length.
			buckets = this.buckets;
			index = (hash & 0x7FFFFFFF) % buckets.length;
		}

		buckets[index] = new Entry(hash, new WeakReference(str), buckets[index]);
		++count;

		return str;
	}

	public synchronized String remove(String str) {
		if (str == null) {
			return null;
		}
		return remove(str.hashCode());
	}

	public synchronized String remove(int hash) {
		Entry[] buckets = this.buckets;
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for (Entry entry = buckets[index], prev = null; entry != null; prev = entry, entry = entry.next) {
			if (entry.hash == hash) {
				if (prev != null) {
					prev.next = entry.next;
				} else {
					buckets[index] = entry.next;
				}
				--count;
				// May be null if the string was already collected; links are cleared only after
				// unlinking.
				String oldValue = (String) entry.value.get();
				entry.value = null;
				entry.next = null;
				return oldValue;
			}
		}
		return null;
	}

	public synchronized void clear() {
		Entry buckets[] = this.buckets;

		// Empties every slot but keeps the current array length.
		for (int index = buckets.length; --index >= 0;) {
			buckets[index] = null;
		}
		count = 0;
	}

	private Enumeration newEnumeration() {
		return (count == 0) ? emptyEnumerator : new Enumerator();
	}

}
