/*
 * Holds one timestamped sample of many metrics for a single object (oid), keyed by short metric
 * id, and serializes it as record type 103. Values are kept in a hand-built hash map whose entries
 * are also chained in insertion order, so lookups use buckets while write, removeFirst/removeLast
 * and the string builders walk oldest to newest. putValue, removeValue and clear synchronize on
 * the instance and keep buckets, head/tail and count consistent; contains and getValue do not take
 * the lock. read merges decoded entries into the existing map through putValue.
 */
package aries.lang.record;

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
* RealtimeObjectRecord object
*/
public class RealtimeObjectRecord extends AbstractRecord implements IObjectTimedRecord {

	/** constructor */
	public RealtimeObjectRecord() {
		// -1 marks the object type and the oid as unset until the setters or read supply them.
		this((byte)-1, -1);
	}
	
	public RealtimeObjectRecord(byte oType, int oid) {
		this.recordType = 103;
		this.oType = oType;
		this.oid = oid;
		this.timestamp = -1;
		// 11 buckets at load factor 0.75 give a threshold of (int)8.25 = 8, so the ninth distinct
		// key triggers the first resize.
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

	private int oid;
	
	public int getOid() {
		return oid;
	}
	
	public void setOid(int oid) {
		this.oid = oid;
	}
	
//	-----------------------------------------------------------------------
//	LinkedHashMap
//	-----------------------------------------------------------------------
	
	private Entry head = null;
	/**
	 * head is the oldest surviving entry and tail the newest; both are null only when the map is
	 * empty.
	 */
	private Entry tail = null;
	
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
	 * Keys are shorts here, so the map can hold at most 65536 distinct keys; each entry is chained
	 * both in its bucket (hash_next) and in insertion order (link_prev/link_next).
	 */
	public static final class Entry {
		public short key;
		public TYPE value;
		
		public Entry link_prev;
		public Entry link_next;
		
		public Entry hash_next;
		
		public Entry getNext() { 
			return link_next;
		}
		
		public short getKey() { 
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
	public boolean contains(final short key) {
		Entry[] tbl = buckets; 
		// The short key is sign-extended to int before masking, so short -1 becomes 0x7FFFFFFF
		// and, with 11 buckets, lands in bucket 1.
		int idx = ((key & 0x7FFFFFFF) % tbl.length);

		for (Entry e = tbl[idx]; e != null; e=e.hash_next) {
			if ((e.key == key)) {
				return true;
			}
		}
		return false;
	}
	
	public TYPE getValue(final short key) {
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
	synchronized public TYPE removeValue(final short key) {
		Entry[] tbl = buckets;
		int idx = ((key & 0x7FFFFFFF) % tbl.length);
		
		// prev follows e so the matching entry can be unlinked from the singly linked bucket
		// chain.
		for (Entry e = tbl[idx], prev = null; e != null; prev = e, e = e.hash_next) {
			if ((e.key == key)) {
				TYPE value = e.value;
				if (prev != null) {
					prev.hash_next = e.hash_next;
				} else {
					tbl[idx] = e.hash_next;
				}
				
				// Repairs the insertion-order list: an end entry moves head or tail inward, a lone
				// entry empties it, and a middle entry is bridged over.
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
				
				// Nulling the links means an iterator holding this entry cannot continue from it,
				// so save getNext before removing.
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
	synchronized public void putValue(final short key, final TYPE value) {
		// Makes sure the key is not already in the hashtable.
		Entry[] tbl = buckets;
		int idx = ((key & 0x7FFFFFFF) % tbl.length);
		
		// A key already present only has its value replaced; its position in insertion order and
		// count stay the same.
		for (Entry e = tbl[idx]; e != null; e=e.hash_next) {
			if ((e.key == key)) {
				e.value = value;
				return;
			}
		}

		// The threshold is tested before counting the new key, and after a resize the index must
		// be recomputed because the bucket array length changed.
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
		// Capacity and threshold are kept at their current size; only the slots, list ends and
		// count are reset.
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
		
		// Growth is 2n+1, for example 11 to 23 buckets with threshold (int)(23 * 0.75) = 17.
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
				
				// Pushing onto the front of each new chain reverses bucket order, which is
				// harmless because iteration uses the link list, not the buckets.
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
		// Layout: optional long timestamp, byte oType, int oid, short entry count, then a short
		// key and value bytes per entry; read mirrors this order.
		if(!withoutTime) TcpUtil.setlong(out, timestamp);
		TcpUtil.setbyte(out, oType);
		TcpUtil.setint(out, oid);
		TcpUtil.setshort(out, (short)count);

		for (Entry e = getFirst(); e != null; e=e.link_next) {
			TcpUtil.setshort(out, e.key);
			TcpUtil.setbytes(out, e.value.toBytes());
		}
	}
	
	
	protected IRecord read(InputStream in, boolean withoutTime) {
		if(!withoutTime) timestamp = TcpUtil.getlong(in);
		oType = TcpUtil.getbyte(in);
		oid = TcpUtil.getint(in);
		// Each key is read as a short and its value decoded by TypeUtil.next; a non-positive count
		// reads nothing.
		short entries = TcpUtil.getshort(in);
		for(int i = 0; i < entries; i++) {
			short    key = TcpUtil.getshort(in);
			TYPE value = TypeUtil.next(in);
			putValue(key, value);
		}
		return this;
	}

	public String toString() {
		// The header and the contents are built separately so callers can reuse either part, for
		// example contentsPartToString(false) for metric names alone.
		return headerPartToString().append(contentsPartToString(true)).toString();
	}
	
	public StringBuffer headerPartToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RealtimeObject ");
		sb.append(DateUtil.getTimestampString(timestamp));
		sb.append(" ").append(OTypeDef.names.getName(oType));
		// Ends with a space so the contents part can be appended directly.
		sb.append(" oid=").append(oid).append(" ");
		return sb;
	}
	
	public StringBuffer contentsPartToString(boolean withValue) {
		StringBuffer sb = new StringBuffer();
		for (Entry e = getFirst(); e != null; e=e.link_next) {
			sb.append(MetricDef.names.getName(e.key));
			// When withValue is false only the metric names, each followed by a space, are appended.
			if (withValue) {
				sb.append("=").append(e.value).append(" ");
			} else {
				sb.append(" ");
			}
		}
		return sb;
	}
	
}
