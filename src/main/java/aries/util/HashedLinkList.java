/*
 * Keeps unique, non-null keys with their values in insertion order, and finds them by hash. Every
 * Entry sits in two chains at once: a bucket chain through hash_next, reached from table by the
 * key's hash, and a doubly linked order chain from head to tail through link_prev and link_next.
 * put appends at the tail or replaces a value in place, remove unlinks from both chains, and sort
 * rearranges only the order chain. count and threshold decide when rehash enlarges the table. put
 * and remove are synchronized, and get and contains lock the same way.
 */
package aries.util;

/**
 * 自定义双向链表：既可以根据key进行添加、删除、查找，也可以根据node进行删除。<br>
 * key唯一，且不允许为null。<br>
 * 使用链表来存放元素，通过哈希算法来定位元素的位置。
 */
@SuppressWarnings("unchecked")
public final class HashedLinkList {
	
	/**
	 * A node shared by both chains; getNext follows insertion order (or sorted order after sort)
	 * and returns null after the tail.
	 */
	public static final class Entry{
		public Object key;
		public Object value;
		public Entry link_prev;
		public Entry link_next;
		public Entry hash_next;
		
		public Entry getNext(){
			return this.link_next;
		}
		
		public Object getKey(){
			return this.key;
		}
		
		public Object getValue(){
			return this.value;
		}
	}

	// link表头、尾部指针。
	private Entry head = null;
	/**
	 * Both are null exactly when the list is empty; a single entry is both head and tail.
	 */
	private Entry tail = null;

	// 条目总数。
	private int count;

	// 哈希表的大小，可分配的容量。
	private Entry[] table;

	// 容量阀值。达到此阀值后会重新分配。
	private int threshold;

	public Entry getFirst() {
		return head;
	}

	/**
	 * 移除链表头部的元素。
	 * 
	 * @return 被移除元素对应的value；若链表为空，则返回null。
	 */
	public Object removeFirst() {
		if (head == null)
			return null;
		// Goes through remove(Object), so the entry is also unlinked from its hash bucket and
		// count drops.
		return remove(head.key);
	}

	/**
	 * 移除链表尾部的元素。
	 * 
	 * @return 被移除元素对应的value；若链表为空，则返回null。
	 */
	public Object removeLast() {
		if (tail == null)
			return null;
		return remove(tail.key);
	}

	/**
	 * HashedLinkList构造器。使用默认的分配容量表大小（11）和默认的负载因子（0.75）。
	 */
	public HashedLinkList() {
		this(11, 0.75F);
	}

	/**
	 * HashedLinkList构造器。
	 * 
	 * @param initialCapacity
	 *            为最初分配的容量表大小，该值不能小于0。
	 * @param loadFactor
	 *            为负载因子，必须大于0；条目数达到容量与该值之积时会重新分配。
	 */
	public HashedLinkList(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: "
					+ initialCapacity);
		// NaN is rejected separately because every comparison with NaN, including loadFactor <= 0,
		// is false.
		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			throw new IllegalArgumentException("Illegal Load: " + loadFactor);
		// A zero capacity is reset to 1 so that the table is never empty
		if (initialCapacity == 0)
			initialCapacity = 1;
		this.loadFactor = loadFactor;
		table = new Entry[initialCapacity];
		// The product is truncated toward zero: the defaults 11 and 0.75 give 8.25, so threshold
		// is 8.
		threshold = (int) (initialCapacity * loadFactor);
	}

	/**
	 * Kept so that rehash can recompute threshold for the new table size.
	 */
	private float loadFactor;

	/**
	 * 获得链表大小。
	 * 
	 * @return 一个int值，表示List的大小。
	 */
	public final int size() {
		return count;
	}

	/**
	 * 判断key为指定key的元素是否存在。
	 * 
	 * @param key
	 *            不能为null
	 * @return 若key为指定key的元素已经存在，则返回true；否则，返回false。
	 */
	public synchronized boolean contains(Object key) {
		Entry tab[] = table;
		// Masking off the sign bit keeps the index non-negative: a hashCode of -5 becomes
		// 2147483643, and 2147483643 % 11 is 8. A null key throws NullPointerException here.
		Entry e = tab[(key.hashCode() & 0x7FFFFFFF) % tab.length];
		while (e!=null) {
			if (e.key.equals(key))
				return true;
			e = e.hash_next;
		}
		return false;
	}

	/**
	 * 根据key获得对应的value。
	 * 
	 * @param key
	 *            为指定元素的key，不能为null
	 * @return 若元素存在，则返回对应的value；否则，返回null。
	 */
	public synchronized Object get(Object key) {
		Entry tab[] = table;
		Entry e = tab[(key.hashCode() & 0x7FFFFFFF) % tab.length];
		while (e!=null) {
			if (e.key.equals(key))
				return e.value;
			e = e.hash_next;
		}
		return null;
	}
	
	/**
	 * Looks up by entry.key, so it removes whichever entry currently holds that key.
	 */
	public Object remove(Entry entry) {
		return remove(entry.key);
	}

	/**
	 * 移除key为指定key的元素。
	 * 
	 * @param key
	 *            为指定元素的key，不能为null
	 * @return 移除了指定元素，则返回该元素对应的value；否则，返回null。
	 */
	public synchronized Object remove(Object key) {
		Entry tab[] = table;
		int index = (key.hashCode() & 0x7FFFFFFF) % tab.length;
		Entry e = tab[index];
		Entry e_prev = null;

		Object result = null;
		// Walks the bucket with e_prev one step behind, so the match can be cut out of the singly
		// linked bucket chain.
		while (e!=null) {
			if (e.key.equals(key)) {
				result = e.value;
				break;
			}
			e_prev = e;
			e = e.hash_next;
		}

		// e is null when the key is absent; then nothing changes and null is returned, the same
		// result as for a key stored with a null value. A match at the front of its bucket has no
		// e_prev, so the table slot itself is pointed past it.
		if (e!=null) {
			// 移除节点
			if (e_prev!=null)
				e_prev.hash_next = e.hash_next;
			else
				tab[index] = e.hash_next;

			// Unlinks the entry from the order chain. A removed head or tail moves that end
			// pointer inward. An inner entry is neither end, so both of its neighbours exist and
			// are joined directly.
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
			// Clearing the links and the value stops the detached entry from keeping other entries
			// or the value reachable; its key stays set.
			e.link_next = null;

			e.hash_next = null;
			e.value = null;
		}

		return result;
	}

	/**
	 * 添加元素到链表末尾。若元素已经存在，则会使用新值替换旧值。
	 * 
	 * @param key
	 *            用于表示元素的标识 ，不能为null
	 * @param value
	 *            表示元素的值
	 */
	public synchronized void put(Object key, Object value) {
		Entry tab[] = table;
		int index = (key.hashCode() & 0x7FFFFFFF) % tab.length;

		// An existing key keeps its place in the order chain; only its value changes.
		for (Entry e = tab[index]; e!=null; e=e.hash_next) {
			if (e.key.equals(key)) {
				e.value = value;
				return;
			}
		}

		// 如果条目数达到阀值，扩充容量并重新分配。
		if (count >= threshold) {
			// This runs only for a new key, before it is counted: with the defaults, the ninth
			// distinct key finds count 8 >= 8 and grows the table to 23.
			rehash();

			tab = table;
			// The index must be recomputed because table.length has changed.
			index = (key.hashCode() & 0x7FFFFFFF) % tab.length;
		}

		Entry p = new Entry();

		// 插入元素到哈希表
		p.key = key;
		p.value = value;
		// New entries go to the front of their bucket.
		p.hash_next = tab[index];
		tab[index] = p;

		// 添加引用头、尾节点指针
		if (tail == null) {
			head = p;
			tail = p;
		} else {
			// Appending after the old tail makes the order chain follow the first insertion of
			// each key until sort is called.
			tail.link_next = p;
			p.link_prev = tail;
			tail = p;
		}

		// 更新计数
		count++;

	}

	/**
	 * 清空所有元素。
	 */
	final synchronized void clear() {
		// Empties every bucket but keeps the current table length and threshold.
		Entry tab[] = table;
		int index = tab.length;
		while (--index >= 0) {
			tab[index] = null;
		}

		head = null;
		tail = null;

		count = 0;
	}

	/**
	 * Copies the order chain into an array, sorts it, then relinks it from head to tail. Buckets
	 * are untouched because an index depends only on the key and the table length. Keys must be
	 * Comparable with each other, or the cast in compareKeys throws ClassCastException.
	 */
	public synchronized void sort(boolean asc) {
		// Zero or one entry is already in order.
		if(count<=1)
			return;
		
		Entry[] arr = new Entry[count];
		Entry p = getFirst();
		// Reading count entries from head matches the length of the order chain.
		for(int i=0;i<count;++i){
			arr[i] = p;
			p = p.getNext();
		}
		
		quickSort(arr, 0, count-1, asc);
		
		// 排序之后调整链表
		head = arr[0];
		arr[0].link_prev = null;
		for(int i=0;i<count-1;++i){
			arr[i].link_next = arr[i+1];
			arr[i+1].link_prev = arr[i];
		}
		// Clears the old link_next of whichever entry ends up last.
		arr[count-1].link_next = null;
		tail = arr[count-1];
	}
	
	/**
	 * partition returns j such that no entry in low..j sorts after any entry in j+1..high. j stays
	 * in the left call, and each side is smaller than the whole range.
	 */
	private static void quickSort(Entry[] arr, int low, int high, boolean asc) {
		if (arr == null )
			return;

		if (low < high) {
			int pivot = partition(arr, low, high, asc);
			quickSort(arr, low, pivot, asc);
			quickSort(arr, pivot + 1, high, asc);
		}
	}

	/**
	 * Trace, ascending, keys b, a, c with pivot b: j stops at 1 (a) and i stops at 0 (b), and they
	 * swap to give a, b, c; on the next pass j stops at 0 and i at 1, so 0 is returned.
	 */
	private static int partition(Entry[] arr, int low, int high, boolean asc) {
		Entry pivot = arr[low];
		int i = low - 1;
		int j = high + 1;

		// Both scans stop at a value equal to the pivot at the latest, so i and j stay within
		// low..high without bounds checks.
		while (true) {
			while (compareKeys(arr[--j].key, pivot.key, asc)>0);

			while (compareKeys(arr[++i].key, pivot.key, asc)<0);

			if (i < j) {
				Entry tmp = arr[i];
				arr[i] = arr[j];
				arr[j] = tmp;
			} else
				return j;
		}
	}
	
	/**
	 * null sorts before any key, and two nulls are equal. Descending order negates the compareTo
	 * result, so 3 becomes -3.
	 */
	private static int compareKeys(Object k1, Object k2, boolean asc){
		if(k1==null){
			if(k2==null)
				return 0;
			return -1;
		}
		else{
			if(k2==null)
				return 1;
		}
		Comparable c1 = (Comparable)k1;
		int rs = c1.compareTo((Comparable)k2);
		if(asc)
			return rs;
		return (-1)*rs;
	}

	/**
	 * 当容量超过阀值时，自动扩充容量表的容量。之后会对所有条目重新分配位置。
	 */
	protected void rehash() {
		// Capacity grows to twice plus one: 11 becomes 23, with threshold 17 at load factor 0.75.
		// Entries are moved into the new buckets rather than recreated, and the order chain is
		// left alone.
		int oldCapacity = table.length;
		Entry[] oldTable = table;

		int newCapacity = oldCapacity * 2 + 1;
		Entry[] newTable = new Entry[newCapacity];
		threshold = (int) (newCapacity * loadFactor);
		table = newTable;

		// Prepending can reorder the entries inside a bucket; lookups do not depend on that order.
		for (int i = oldCapacity; i-- > 0;) {
			for (Entry old = oldTable[i]; old!=null;) {
				Entry e = old;
				// Saved before hash_next is overwritten below.
				old = old.hash_next;

				int index = (e.key.hashCode() & 0x7FFFFFFF) % newCapacity;
				e.hash_next = newTable[index];
				newTable[index] = e;
			}
		}
	}

	/**
	 * Demo: a descending sort of d1 and d2 leaves d1 at the tail, so removeLast leaves only d2 and
	 * a size of 1. The later puts pass the default threshold, and the printed table.length grows
	 * from 11 to 23.
	 */
	public static void main(String[] args) {
		HashedLinkList linkedList = new HashedLinkList();

		linkedList.put("d1", "d1");
		linkedList.put("d2", "d2");
		
		linkedList.sort(false);
		
		linkedList.removeLast();

		System.out.println(linkedList.get("d1") + "=>" + linkedList.size());
		System.out.println(linkedList.get("d2") + "=>" + linkedList.size());

		for (int i = 0; i < 5; i++) {
			linkedList.put("b" + i, "b" + i);
		}
		System.out.println("==============================>"
				+ linkedList.size() + " of " + linkedList.table.length);

		for (int i = 0; i < 5; i++) {
			linkedList.put("a" + i, "a" + i);
		}
		System.out.println("==============================>"
				+ linkedList.size() + " of " + linkedList.table.length);

		Entry entry = linkedList.getFirst();
		while (entry!=null) {
			System.out.println(entry.getKey() + "=" + entry.getValue());
			entry = entry.getNext();
		}
		System.out.println("==============================>"
				+ linkedList.size() + " of " + linkedList.table.length);

		linkedList.sort(true);
		
		System.out.println("==============================>"
				+ linkedList.size() + " of " + linkedList.table.length);

		
		linkedList.put("x1", "x1");
		
		System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%");
		
		entry = linkedList.getFirst();
		while (entry!=null) {
			System.out.println(entry.getKey() + "=" + entry.getValue());
			entry = entry.getNext();
		}
		
		
		
		linkedList.sort(true);
		
		for (int i = 0; i < 5; i++) {
			linkedList.put("c" + i, "c" + i);
		}
		System.out.println("==============================>"
				+ linkedList.size() + " of " + linkedList.table.length);

		
		System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%");
		
		entry = linkedList.getFirst();
		while (entry!=null) {
			System.out.println(entry.getKey() + "=" + entry.getValue());
			entry = entry.getNext();
		}
		
		System.out.println("==============================>"
				+ linkedList.size() + " of " + linkedList.table.length);
	}
	
	
}
