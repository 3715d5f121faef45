/*
 * Holds one timestamped sample of a single metric (mxid) across many objects, keyed by int object
 * id, and serializes it as record type 102. The values live in a hand-built hash map whose entries
 * are also threaded on a doubly linked list. Lookups go through the bucket chains, while write,
 * toString and removeFirst/removeLast walk insertion order. putValue, removeValue and clear lock
 * the instance and keep buckets, head/tail and count in step; contains and getValue read the
 * buckets without the lock. read adds decoded entries through putValue, so it merges into whatever
 * the map already holds.
 */
package aries.lang.record;

import aries.core.OID;
import aries.core.OTypeDef;
import aries.def.MetricDef;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.util.DateUtil;
import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
* RealtimeMetricsRecord object
*/
public class RealtimeMetricsRecord extends AbstractRecord implements IObjectTimedRecord {

	/** constructor */
	public RealtimeMetricsRecord() {
		// Uses -1 for both the object type and the metric id to mark them unset until the setters
		// or read fill them in.
		this((byte)-1, (short)-1);
	}
	
	public RealtimeMetricsRecord(byte oType, short mxid) {
		this.recordType = 102;
		this.oType = oType;
		this.mxid = mxid;
		this.timestamp = -1;
		// Starts with 11 buckets and a 0.75 load factor, so threshold is (int)8.25 = 8 and the
		// table first grows when a ninth distinct key is added.
		this.init(11, 0.75f);
	}

	private long timestamp;
	
	public long getTime() {
		return timestamp;
	}

	public void setTime(long epoch) {
		this.timestamp = epoch;
	}

	private byte oType;
	
	public byte getOType() {
		return oType;
	}

	public void setOType(byte oType) {
		this.oType = oType;
	}

	private short mxid;
	
	public short getMxid() {
		return mxid;
	}
	
	public void setMxid(short mxid) {
		this.mxid = mxid;
	}
	
//	-----------------------------------------------------------------------
//	LinkedHashMap
//	-----------------------------------------------------------------------
	
	private Entry head = null;
	/**
	 * head is the oldest surviving entry and tail the newest; both are null exactly when the map
	 * is empty.
	 */
	private Entry tail = null;
	
	/**
	 * Iterate with Entry.getNext, but capture the next entry before removing the current one,
	 * because removeValue nulls the removed entry's links.
	 */
	public Entry getFirst() { 
		return head;
	}
	
	public TYPE removeFirst() {
		if(head == null) return null;
		return removeValue(head.key);
	}
	
	public TYPE removeLast() {
		if(tail == null) return null;
		return removeValue(tail.key);
	}

	/**
	 * Each entry sits on two lists at once: hash_next chains it within its bucket, and
	 * link_prev/link_next place it in insertion order.
	 */
	public static final class Entry {
		public int key;
		public TYPE value;
		
		public Entry link_prev;
		public Entry link_next;
		
		public Entry hash_next;
		
		public Entry getNext() { 
			return link_next;
		}
		
		public int getKey() { 
			return key;
		}
		
		public TYPE getValue() {
			return value;
		}
	}

//	-----------------------------------------------------------------------
//	HashMap
//	-----------------------------------------------------------------------

	private Entry[] buckets;
	private int count;
	private int threshold;
	private float loadFactor;
	
	/**	
	 * Initializes an empty hashtable with the specified initial
	 * capacity and the specified load factor. 
	 * @param initialCapacity the initial capacity of the hashtable.
	 * @param loadFactor the load factor of the hashtable.
	 * @exception IllegalArgumentException if the initial capacity is less
	 *		 than zero, or if the load factor is nonpositive or NaN.
	 */
	protected void init(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: "+initialCapacity);
		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			throw new IllegalArgumentException("Illegal Load: "+loadFactor);
		// A zero capacity is raised to 1 so the modulo in every lookup never divides by zero.
		if (initialCapacity == 0)
			initialCapacity = 1;
			
		this.loadFactor = loadFactor;
		this.buckets = new Entry[initialCapacity];
		this.threshold = (int)(initialCapacity * loadFactor);
	}
	
	public final int size() {
		return this.count;
	}
	
	/**
	 * Tests if the specified key is in this hashtable. 
	 * @param   key  possible key.
	 * @return  <code>true</code> if and only if the specified key is 
	 *		  in this hashtable; <code>false</code> otherwise. 
	 */
	public boolean contains(final int key) {
		Entry[] tbl = buckets; 
		// Masking off the sign bit keeps the index non-negative for negative keys; for example,
		// key 25 with 11 buckets lands in bucket 3.
		int idx = ((key & 0x7FFFFFFF) % tbl.length);

		for (Entry e = tbl[idx]; e != null; e=e.hash_next) {
			if ((e.key == key)) {
				return true;
			}
		}
		return false;
	}
	
	public TYPE getValue(final int key) {
		Entry[] tbl = buckets; 
		int idx = ((key & 0x7FFFFFFF) % tbl.length);

		for (Entry e = tbl[idx]; e != null; e=e.hash_next) {
			if ((e.key == key)) {
				return e.value;
			}
		}
		return null;
	}
	
	public TYPE removeValue(Entry entry) {
		return removeValue(entry.key);
	}
	
	/**
	 * Removes the key (and its corresponding value) from this 
	 * hashtable. 
	 *
	 * @param	key the key that needs to be removed.
	 * @return  the value to which the key had been mapped in this hashtable, 
	 *			or <code>null</code> if the key did not have a mapping.
	 */
	synchronized public TYPE removeValue(final int key) {
		Entry[] tbl = buckets;
		int idx = ((key & 0x7FFFFFFF) % tbl.length);
		
		// prev trails e so a match can be spliced out of the singly linked bucket chain.
		for (Entry e = tbl[idx], prev = null; e != null; prev = e, e = e.hash_next) {
			if (e.key == key) {
				TYPE value = e.value;
				if (prev != null) {
					prev.hash_next = e.hash_next;
				} else {
					tbl[idx] = e.hash_next;
				}
				
				// Unlinks the entry from the insertion-order list, moving head or tail when it
				// sits at an end; removing a lone entry empties the list.
				if(e == head) {
					if(head.link_next == null) {
						head = tail = null;
					} else {
						head = head.link_next;
						head.link_prev = null;
					}
				} else if(e == tail) {
					if(tail.link_prev == null) {
						head = tail = null;
					} else {
						tail = tail.link_prev;
						tail.link_next = null;
					}
				} else {
					e.link_prev.link_next = e.link_next;
					e.link_next.link_prev = e.link_prev;
				}
				
				count--;
				
				// Clears the removed entry's links and value so a caller still holding it sees no
				// neighbours and the entry no longer keeps the value reachable.
				e.link_prev = null;
				e.link_next = null;
				e.hash_next = null;
				e.value = null;
				
				return value;
			}
		}
		
		return null;
	}
	
	/**
	 * Maps the specified <code>key</code> to the specified 
	 * <code>value</code> in this hashtable. 
	 * <p>
	 * The value can be retrieved by calling the <code>getValue</code> method 
	 * with the same key.
	 * @param	key	the hashtable key.
	 * @param	value	the value
	 */
	synchronized public void putValue(final int key, final TYPE value) {
		// Makes sure the key is not already in the hashtable.
		Entry[] tbl = buckets;
		int idx = ((key & 0x7FFFFFFF) % tbl.length);
		
		// An existing key only gets its value replaced, which keeps its place in insertion order
		// and leaves count unchanged.
		for (Entry e = tbl[idx]; e != null; e=e.hash_next) {
			if ((e.key == key)) {
				e.value = value;
				return;
			}
		}

		// The check runs before the new entry is counted, so with threshold 8 the table grows when
		// count is already 8; the bucket index must then be recomputed against the new length.
		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			resize();
			
			tbl = buckets;
			idx = ((key & 0x7FFFFFFF) % tbl.length);
		}
		// Creates the new map Entry.
		Entry e = new Entry();
		e.key = key;
		e.value = value;
		e.hash_next = tbl[idx];
		tbl[idx] = e;
		
		// link 
		if(tail == null) {
			head = tail = e;
		} else {
			tail.link_next = e;
			e.link_prev = tail;
			tail = e;
		}
		
		count++; 
	}

	
	/**
	 * Clears this hashtable so that it contains no keys.
	 */
	final synchronized void clear() {
		Entry[] tbl = buckets;
		for (int index = tbl.length; --index >= 0; ) {
			tbl[index] = null;
		}
		// Only the bucket slots and the list ends are reset; capacity and threshold stay at their
		// grown size.
		head = tail = null;
		count = 0;
	}
	
	/**
	 * Rehashes the contents of the hashtable into a hashtable with a 
	 * larger capacity. This method is called automatically when the 
	 * number of keys in the hashtable exceeds this hashtable's capacity
	 * and load factor. 
	 */
	private void resize() {
	    int oldCapacity = buckets.length;
	    Entry[] oldBuckets = buckets;
		
		// Capacity grows as 2n+1, for example from 11 to 23, giving a threshold of (int)(23 *
		// 0.75) = 17.
		int newCapacity = (oldCapacity * 2) + 1;
		
		// Creates a new hashtable, replaces the older one
		Entry[] newBuckets = new Entry[newCapacity];
		threshold = (int)(newCapacity * loadFactor);
		buckets = newBuckets;
		
		Entry old, e;
		int idx;
		while (oldCapacity-- > 0) {
			for (old = oldBuckets[oldCapacity]; old != null;) {
				e = old;
				old = old.hash_next;
				
				// Entries are pushed onto the front of their new chain, which reverses chain order
				// but leaves the insertion-order links untouched.
				idx = ((e.key & 0x7FFFFFFF) % newCapacity);
				e.hash_next = newBuckets[idx];
				newBuckets[idx] = e;
			}
		}
	}

//	-----------------------------------------------------------------------
//	Record
//	-----------------------------------------------------------------------
	
	protected void write(OutputStream out, boolean withoutTime) throws IOException {
		// Layout: optional long timestamp, byte oType, short mxid, short entry count, then for
		// each entry an int key followed by the value's own bytes. read must consume the fields in
		// this same order.
		if(!withoutTime) TcpUtil.setlong(out, timestamp);
		TcpUtil.setbyte(out, oType);
		TcpUtil.setshort(out, mxid);
		TcpUtil.setshort(out, (short)count);

		for (Entry e = getFirst(); e != null; e=e.link_next) {
			TcpUtil.setint(out, e.key);
			TcpUtil.setbytes(out, e.value.toBytes());
		}
	}
	
	
	protected IRecord read(InputStream in, boolean withoutTime) {
		if(!withoutTime) timestamp = TcpUtil.getlong(in);
		oType = TcpUtil.getbyte(in);
		mxid = TcpUtil.getshort(in);
		// Each value is decoded by TypeUtil.next right after its int key; a count of zero or less
		// reads no entries.
		short entries = TcpUtil.getshort(in);
		for(int i = 0; i < entries; i++) {
			int    key = TcpUtil.getint(in);
			TYPE value = TypeUtil.next(in);
			putValue(key, value);
		}
		return this;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RealtimeMetrics ");
		sb.append(DateUtil.getTimestampString(timestamp));
		sb.append(" ").append(OTypeDef.names.getName(oType));
		sb.append(" mxid=").append(MetricDef.names.getName(mxid));
		for (Entry e = getFirst(); e != null; e=e.link_next) {
			sb.append(" ").append(new OID(e.key)).append("=").append(e.value);
		}
		return sb.toString();
	}

}
