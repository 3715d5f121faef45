/*
 * A singly linked list used as a stack: addFirst pushes, removeFirst pops.
 */
package aries.util;

public class ObjectLinkedList {
	private static final class Entry {
		final Object value;
		final Entry next;

		Entry(Object value, Entry next) {
			this.value = value;
			this.next = next;
		}
	}

	private Entry first;
	private int size;

	public synchronized void addFirst(Object value) {
		first = new Entry(value, first);
		size++;
	}

	/**
	 * The first value, taken off the list; null if the list is empty.
	 */
	public synchronized Object removeFirst() {
		if (first == null)
			return null;
		Object value = first.value;
		first = first.next;
		size--;
		return value;
	}

	public synchronized int size() {
		return size;
	}
}
