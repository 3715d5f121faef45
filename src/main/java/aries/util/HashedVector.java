/*
 * A map that keeps its keys in the order they were first put and can be read by position: the
 * existing HashedLinkList, with the lookups its callers use.
 */
package aries.util;

public class HashedVector {
	private final HashedLinkList list;

	public HashedVector() {
		list = new HashedLinkList();
	}

	public HashedVector(int initialCapacity, float loadFactor) {
		list = new HashedLinkList(initialCapacity, loadFactor);
	}

	public void put(Object key, Object value) {
		list.put(key, value);
	}

	public Object get(Object key) {
		return list.get(key);
	}

	/**
	 * The value at position index in put order, or null past the end. Walks from the first
	 * entry, which is cheap for the few dozen entries callers keep.
	 */
	public Object get(int index) {
		HashedLinkList.Entry e = list.getFirst();
		for (int i = 0; i < index && e != null; i++)
			e = e.getNext();
		return e == null ? null : e.getValue();
	}

	public boolean containsKey(Object key) {
		return list.contains(key);
	}

	public boolean isEmpty() {
		return list.size() == 0;
	}

	public int size() {
		return list.size();
	}
}
