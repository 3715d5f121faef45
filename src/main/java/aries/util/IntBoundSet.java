/*
 * Holds distinct int keys up to a fixed capacity and drops the oldest key when full. Each Entry is
 * in a bucket chain through hash_next and in a singly linked insertion chain through link_next
 * from head to tail. put evicts from head and appends at tail, and the bucket table never grows.
 */
package aries.util;

public final class IntBoundSet {
	public static final class Entry {
		public int key;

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

	public IntBoundSet(int capacity) {
		if (capacity < 1)
			throw new IllegalArgumentException("Illegal Capacity: " + capacity);
		this.capacity = capacity;
		// At most capacity entries share capacity*2+7 buckets, so there are always more buckets
		// than entries; a capacity of 10 gives 27.
		int tableSize = capacity * 2 + 7;
		table = new Entry[tableSize];
	}

	public final int getCapacity() {
		return capacity;
	}

	/**
	 * 获得集合大小。
	 * 
	 * @return 一个int值，表示集合的大小。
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
		// The key itself serves as its hash; masking the sign bit keeps the index non-negative.
		Entry e = tab[(key & 0x7FFFFFFF) % tab.length];
		while (e!=null) {
			if (e.key == key)
				return true;
			e = e.hash_next;
		}
		return false;
	}

	/**
	 * 添加元素到链表末尾。若已达到容量上限，则先从头部移除最早添加的元素。
	 * 
	 * @param key
	 *            用于表示元素的标识
	 * @return 若key为指定key的元素已经存在，则返回false；否则添加并返回true。
	 */
	public synchronized boolean put(int key) {
		Entry tab[] = table;

		if (contains(key))
			return false;

		// Entries have no link_prev, so the head is unlinked by scanning its bucket for the node
		// before it. Capacity is at least 1, so head is non-null whenever this loop runs.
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
					}

					count--;
					e.link_next = null;
					e.hash_next = null;
					break;
				}
				e_prev = e;
				e = e.hash_next;
			}
		}

		int index = (key & 0x7FFFFFFF) % tab.length;
		// A duplicate returns false without moving, so its place in the order stays that of its
		// first insertion.
		for (Entry e = tab[index]; e!=null; e = e.hash_next) {
			if (e.key == key) {
				return false;
			}
		}

		Entry p = new Entry();

		// 插入元素到哈希表
		p.key = key;
		p.hash_next = tab[index];
		tab[index] = p;

		// 添加引用头、尾节点指针
		if (tail == null) {
			head = p;
			tail = p;
		} else {
			tail.link_next = p;
			tail = p;
		}

		// 更新计数
		count++;

		return true;
	}

	/**
	 * 清空所有元素。
	 */
	public synchronized void clear() {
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
