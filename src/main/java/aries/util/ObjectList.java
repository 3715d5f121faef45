/*
 * A growable list of objects.
 */
package aries.util;

public class ObjectList {
	private Object[] items = new Object[10];
	private int size;

	public void add(Object item) {
		if (size == items.length) {
			Object[] grown = new Object[size * 2];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		items[size++] = item;
	}

	public Object get(int index) {
		if (index >= size)
			throw new IndexOutOfBoundsException(index + " >= " + size);
		return items[index];
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	/**
	 * Copies the items into array, which must hold size() of them, and returns it.
	 */
	public Object[] toArray(Object[] array) {
		System.arraycopy(items, 0, array, 0, size);
		return array;
	}
}
