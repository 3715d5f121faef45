/*
 * Every entry sits in two structures: a bucket chain through hash_next, in an array of
 * capacity*2+7 buckets that is never resized, and a doubly linked list from head (oldest) to tail
 * (newest). put evicts from head while full, then updates in place or appends at tail; remove
 * unlinks from both structures. Mutating methods are synchronized, but contains, get and toString
 * are not.
 */
package aries.util;

/**
 * Bounded hashed queue with long keys, kept in insertion order.
 * When full, put() evicts the oldest entries.
 */
public final class LongKeyHashedBoundQueue {
    private Entry[] buckets;
    private int size, capacity;
    /**
     * head and tail are both null exactly when the queue is empty.
     */
    private Entry head = null, tail = null;

    /**
     * Returns the live oldest entry; following link_next walks toward the newest.
     */
    public Entry getFirst() {
        return head;
    }

    public static final class Entry {
        public long key;
        public Object value;
        public Entry link_prev;
        public Entry link_next;
        public Entry hash_next;

        public String toString() {
            return "key=" + key + ", value=" + value;
        }
    }

    public LongKeyHashedBoundQueue(int capacity) {
        if (capacity < 1) {
            throw new IllegalArgumentException("Illegal Capacity: " + capacity);
        }
        this.capacity = capacity;
        // Example: capacity 10 gives 27 buckets, so at most 10 entries spread over them.
        this.buckets = new Entry[capacity * 2 + 7];
    }

    public final int getCapacity() {
        return capacity;
    }

    public final int size() {
        return size;
    }

    public boolean contains(long key) {
        Entry[] currentBuckets = buckets;
        // Masking before the cast leaves a non-negative index from the key's low 31 bits, the same
        // bucket that put and remove compute.
        for (Entry e = currentBuckets[(int) (key & 0x7FFFFFFF) % currentBuckets.length]; e != null; e = e.hash_next) {
            if (e.key == key) {
                return true;
            }
        }
        return false;
    }

    public Object get(long key) {
        Entry[] currentBuckets = buckets;
        int index;
        for (Entry e = currentBuckets[index = (int) (key & 0x7FFFFFFF) % currentBuckets.length]; e != null; e = e.hash_next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    public synchronized Object remove(long key) {
        Entry[] currentBuckets = buckets;
        int index;
        Entry e = currentBuckets[index = (int) (key & 0x7FFFFFFF) % currentBuckets.length];
        Entry pre = null;
        Object v = null;
        for (; e != null; pre = e, e = e.hash_next) {
            if (e.key == key) {
                v = e.value;
                if (pre != null) {
                    pre.hash_next = e.hash_next;
                } else {
                    currentBuckets[index] = e.hash_next;
                }

                // List unlinking has three cases: head, tail, or middle. A lone entry is both head
                // and tail and takes the first branch.
                if (e == head) {
                    // remove the head queue entry
                    if (head.link_next == null) {
                        head = null;
                        tail = null;
                    } else {
                        head = head.link_next;
                        head.link_prev = null; // break link to prev
                    }
                } else if (e == tail) {
                    // remove the tail queue entry
                    if (tail.link_prev == null) {
                        head = null;
                        tail = null;
                    } else {
                        tail = tail.link_prev;
                        tail.link_next = null; // break link to next
                    }
                } else {
                    // remove the middle entry
                    e.link_prev.link_next = e.link_next;
                    e.link_next.link_prev = e.link_prev;
                }
                size--;
                e.link_prev = null;
                e.link_next = null;
                e.hash_next = null;
                // The value was saved in v first; clearing all links and the value detaches the
                // entry completely.
                e.value = null;
                break;
            }
        }
        return v;
    }

    /**
     * Eviction runs before the key lookup, so on a full queue even a put of an existing key drops
     * the oldest entry. Example: with capacity 2 holding keys 1 and 2, put(2, x) evicts 1 and then
     * updates 2.
     */
    public synchronized void put(long key, Object value) {
        final Entry[] currentBuckets = buckets;
        Entry e;

        while (size >= capacity) {
            Entry pre = null;
            // Only the head's own bucket is scanned to find the head and unlink it from its chain.
            int index = (int) (head.key & 0x7FFFFFFF) % currentBuckets.length;
            e = currentBuckets[index];
            while (e != null) {
                if (e == head) {
                    if (pre != null) {
                        pre.hash_next = e.hash_next;
                    } else {
                        currentBuckets[index] = e.hash_next;
                    }

                    if (head.link_next == null) {
                        head = null;
                        tail = null;
                    } else {
                        head = head.link_next;
                        head.link_prev = null;
                    }
                    size--;
                    e.link_prev = null;
                    e.link_next = null;
                    e.hash_next = null;
                    e.value = null;
                    break;
                }

                pre = e;
                e = e.hash_next;
            }
        }

        final int index = (int) (key & 0x7FFFFFFF) % currentBuckets.length;
        e = currentBuckets[index];
        while (e != null) {
            // An existing key keeps its place in insertion order; only its value changes.
            if (e.key == key) {
                e.value = value;
                return;
            }
            e = e.hash_next;
        }

        e = new Entry();
        e.key = key;
        e.value = value;
        // The new entry goes to the front of its bucket chain and to the tail of the list.
        e.hash_next = currentBuckets[index];
        currentBuckets[index] = e;

        if (tail == null) {
            head = e;
            tail = e;
        } else {
            tail.link_next = e;
            e.link_prev = tail;
            tail = e;
        }
        size++;
    }

    public final synchronized void clear() {
        // Empties the buckets and drops head and tail; the bucket count stays the same.
        Entry[] currentBuckets = buckets;
        for (int i = currentBuckets.length; --i >= 0; ) {
            currentBuckets[i] = null;
        }
        head = tail = null;
        size = 0;
    }
    /**
     * Lists entries from oldest to newest, separated by bare commas, for example "key=1,
     * value=a,key=2, value=b".
     */
    public String toString() {
        StringBuilder string = new StringBuilder();
        boolean firstValue = true;
        Iterable<Entry> queueIterable = LongKeyHashedBoundQueueIterable.create(this);
        for (Entry entry : queueIterable) {
            if (! firstValue)
                string.append(",");
            string.append(entry.toString());
            firstValue = false;
        }
        return string.toString();
    }
}
