/*
 * A synchronized set of Strings, kept as the keys of an ObjectKeyMap.
 */
package aries.util;

import java.util.Enumeration;

public class StringSet {
	private final ObjectKeyMap table;

	public StringSet() {
		table = new ObjectKeyMap();
	}

	public StringSet(int initialCapacity, float loadFactor) {
		table = new ObjectKeyMap(initialCapacity, loadFactor);
	}

	public static StringSet createStraingSet(String[] values) {
		StringSet set = new StringSet();
		for (int i = 0; i < values.length; i++)
			set.put(values[i]);
		return set;
	}

	public void put(String value) {
		table.put(value, value);
	}

	public void putAll(StringSet other) {
		for (Enumeration e = other.elements(); e.hasMoreElements();)
			put((String) e.nextElement());
	}

	public void remove(String value) {
		table.remove(value);
	}

	public void clear() {
		table.clear();
	}

	public boolean contains(String value) {
		return table.containsKey(value);
	}

	/**
	 * True if some element is a prefix of value: {"java.", "sun."} starts "java.lang.String".
	 */
	public boolean startsWith(String value) {
		for (Enumeration e = elements(); e.hasMoreElements();) {
			if (value.startsWith((String) e.nextElement()))
				return true;
		}
		return false;
	}

	public boolean isEmpty() {
		return table.isEmpty();
	}

	public int size() {
		return table.size();
	}

	public Enumeration elements() {
		return table.enumerate(true);
	}

	/**
	 * The elements in a new array, in no particular order.
	 */
	public String[] toStrings() {
		synchronized (table) {
			String[] values = new String[table.size()];
			int i = 0;
			for (Enumeration e = elements(); e.hasMoreElements();)
				values[i++] = (String) e.nextElement();
			return values;
		}
	}
}
