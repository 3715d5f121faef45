/*
 * A singly linked list: addFirst puts a value in front, removeLast takes the oldest value off.
 */
package aries.util;

public class ObjectLinkedList {
	private static final class Entry {
		final Object value;
		Entry next;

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
	 * The last value, taken off the list; null if the list is empty.
	 */
	public synchronized Object removeLast() {
		if (first == null)
			return null;
		Entry prev = null;
		Entry last = first;
		while (last.next != null) {
			prev = last;
			last = last.next;
		}
		if (prev == null)
			first = null;
		else
			prev.next = null;
		size--;
		return last.value;
	}

	public synchronized int size() {
		return size;
	}
}
