/*
 * An ObjectKeyMap keyed by Thread that can also be searched by a thread's hashCode, the int the
 * tracers keep as ActiveObject.threadHash.
 */
package aries.util;

import java.util.Enumeration;

public class ThreadKeyHashtable extends ObjectKeyMap {
	public ThreadKeyHashtable(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * The value of the first key whose hashCode is hash, or null. Two live threads with the same
	 * identity hash cannot be told apart this way.
	 */
	public synchronized Object get(int hash) {
		Entry[] tab = table;
		for (Entry e = tab[(hash & 0x7FFFFFFF) % tab.length]; e != null; e = e.next) {
			if (e.hash == hash)
				return e.value;
		}
		return null;
	}

	/**
	 * The values.
	 */
	public Enumeration elements() {
		return enumerate(false);
	}
}
