/*
 * Maps int keys to int values and keeps at most capacity entries, evicting the earliest inserted
 * when put finds the table full. Entries sit in a fixed bucket table through hash_next and in a
 * doubly linked insertion chain through link_prev and link_next. remove unlinks from both, and put
 * evicts from head and appends at tail. The bucket table never resizes.
 */
package aries.util;

public final class IntIntBoundTable {
	public static final class Entry {
		public int key;
		public int value;

		public Entry link_prev;
		public Entry link_next;
		public Entry hash_next;
	}

	private final Entry[] table;

	// 条目总数。
	private int count;

	private final int capacity;

	// link表头、尾部指针。
	private Entry head = null;
	private Entry tail = null;

	public Entry getFirst() {
		return head;
	}

	public IntIntBoundTable(int capacity) {
		if (capacity < 1)
			throw new IllegalArgumentException("Illegal Capacity: " + capacity);
		this.capacity = capacity;
		// capacity*2+7 buckets hold at most capacity entries; for example, a capacity of 10 gives
		// 27 buckets.
		int tableSize = capacity * 2 + 7;
		table = new Entry[tableSize];
	}

	public final int getCapacity() {
		return capacity;
	}

	/**
	 * 获得表大小。
	 * 
	 * @return 一个int值，表示表的大小。
	 */
	public final int size() {
		return count;
	}

	/**
	 * 判断key为指定key的元素是否存在。
	 * 
	 * @param key
	 *            要搜索的key
	 * @return 若key为指定key的元素已经存在，则返回true；否则，返回false。
	 */
	public boolean contains(int key) {
		Entry tab[] = table;
		Entry e = tab[(key & 0x7FFFFFFF) % tab.length];
		while (e!=null) {
			if (e.key == key)
				return true;
			e = e.hash_next;
		}
		return false;
	}

	/**
	 * 根据key获得对应的value。
	 * 
	 * @param key
	 *            要搜索的key
	 * @return 对应的value；若不存在，则返回0。
	 */
	public int get(int key) {
		// 0 is returned both for a missing key and for a stored 0; contains tells them apart.
		Entry tab[] = table;
		Entry e = tab[(key & 0x7FFFFFFF) % tab.length];
		while (e!=null) {
			if (e.key == key)
				return e.value;
			e = e.hash_next;
		}
		return 0;
	}

	/**
	 * 移除key为指定key的元素。
	 * 
	 * @param key
	 *            为指定元素的key
	 * @return 移除了指定元素，则返回该元素对应的value；否则，返回0。
	 */
	public synchronized int remove(int key) {
		Entry tab[] = table;
		// Uses the same masked index as get. The walk keeps e_prev so that a match can be cut out
		// of the singly linked bucket chain.
		int index = (key & 0x7FFFFFFF) % tab.length;
		Entry e = tab[index];
		Entry e_prev = null;

		int result = 0;
		while (e!=null) {
			if (e.key == key) {
				result = e.value;
				break;
			}
			e_prev = e;
			e = e.hash_next;
		}

		if (e!=null) {
			// 移除节点
			if (e_prev!=null)
				e_prev.hash_next = e.hash_next;
			else
				tab[index] = e.hash_next;

			// A removed end moves head or tail inward. An inner entry has both neighbours, and
			// they are joined directly.
			if (e == head) {
				if (head.link_next == null) {
					head = null;
					tail = null;
				} else {
					head = head.link_next;
					head.link_prev = null;
				}
			} else if (e == tail) {
				if (tail.link_prev == null) {
					head = null;
					tail = null;
				} else {
					tail = tail.link_prev;
					tail.link_next = null;
				}
			} else {
				e.link_prev.link_next = e.link_next;
				e.link_next.link_prev = e.link_prev;
			}

			// update count
			--count;

			// release 
			e.link_prev = null;
			e.link_next = null;
			e.hash_next = null;
			e.value = 0;
		}

		return result;
	}

	/**
	 * 添加元素到链表末尾。若元素已经存在，则会使用新值替换旧值。
	 * 若已达到容量上限，则先从头部移除最早添加的元素。
	 * 
	 * @param key
	 *            用于表示元素的标识
	 * @param value
	 *            表示元素的值
	 * @return 若key为指定key的元素已经存在，则返回true；否则，返回false。
	 */
	public synchronized boolean put(int key, int value) {
		Entry tab[] = table;

		// An existing key gets its new value in place and keeps its position; true reports the
		// update.
		for (Entry e = tab[(key & 0x7FFFFFFF) % tab.length]; e!=null; e = e.hash_next) {
			if (e.key == key) {
				e.value = value;
				return true;
			}
		}

		// Evicts from head until count is below capacity. head is non-null here because count is
		// at least capacity, which is at least 1.
		while (count >= capacity) {
			// 从head移除元素
			int index = (head.key & 0x7FFFFFFF) % tab.length;
			Entry e = tab[index];
			Entry e_prev = null;
			while (e!=null) {
				if (e == head) {
					// 移除元素
					if (e_prev!=null)
						e_prev.hash_next = e.hash_next;
					else
						tab[index] = e.hash_next;

					// remove from liner list
					if (head.link_next == null) {
						head = null;
						tail = null;
					} else {
						head = head.link_next;
						// Clearing the new head's link_prev leaves the start of the order chain
						// without a predecessor.
						head.link_prev = null;
					}

					count--;

					// release 
					e.link_prev = null;
					e.link_next = null;
					e.hash_next = null;
					e.value = 0;
					break;
				}
				e_prev = e;
				e = e.hash_next;
			}
		}

		int index = (key & 0x7FFFFFFF) % tab.length;

		Entry p = new Entry();

		// 插入元素到哈希表
		p.key = key;
		p.value = value;
		p.hash_next = tab[index];
		tab[index] = p;

		// 添加引用头、尾节点指针
		if (tail == null) {
			head = p;
			tail = p;
		} else {
			tail.link_next = p;
			p.link_prev = tail;
			tail = p;
		}

		// 更新计数
		count++;

		// false reports a newly added key.
		return false;
	}

	/**
	 * 清空所有元素。
	 */
	final synchronized void clear() {
		// Empties the buckets and both ends without changing the table size or the capacity.
		Entry tab[] = table;
		int index = tab.length;
		while (--index >= 0) {
			tab[index] = null;
		}

		head = null;
		tail = null;

		count = 0;
	}

}
