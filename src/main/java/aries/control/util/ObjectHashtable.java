/*
 * Chained hash set of objects, where each value is its own key: put, get and remove find the
 * bucket from the value's hashCode and compare with equals. containsMatch and getMatch search the
 * same bucket but accept an entry whose matches method accepts the pattern, so stored values must
 * be Matchable for those calls. The bucket array grows to twice plus one once the count reaches
 * the threshold. keys enumerates values by walking the buckets from last to first.
 */
package aries.control.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ObjectHashtable {
    /**
     * The hash table data.
     */
    private transient Entry         table[];

    /**
     * The total number of entries in the hash table.
     */
    private transient int           count;

    /**
     * Rehashes the table when count reaches this threshold.
     */
    private int                     threshold;

    /**
     * The load factor for the hashtable.
     */
    private final float             loadFactor;

    /**
     * Chain node; hash is cached so rehash can rebucket without calling hashCode again.
     */
    private static class Entry {
        int    hash;
        Object value;
        Entry  next;

        protected Entry(int hash, Object value, Entry next) {
            this.hash = hash;
            this.value = value;
            this.next = next;
        }
    }

    /**
     * Walks a snapshot of the bucket array from the highest index down, following each chain;
     * index is the next bucket to examine and current is the next node to return.
     */
    private class EntryEnumerator implements Enumeration {
        Entry[] table;
        int     index;
        Entry   current;

        public boolean hasMoreElements() {
            Entry e = current;
            int i = index;
            Entry t[] = table;

            // Skips empty buckets downward and stores the progress, so a following nextElement
            // resumes here.
            while (e == null && i > 0) {
                e = t[--i];
            }

            current = e;
            index = i;
            return e != null;
        }

        public Object nextElement() {
            Entry e = current;
            int i = index;
            Entry t[] = table;

            while (e == null && i > 0) {
                e = t[--i];
            }

            current = e;
            index = i;
            if (e != null) {
                Entry ret = current;
                // Advances within the chain before returning, so the next call continues from the
                // following node.
                current = ret.next;
                return (ret.value);
            }

            throw new NoSuchElementException("ObjectHashtable Enumerator");
        }

        EntryEnumerator() {
            table = ObjectHashtable.this.table;
            index = table.length;
            current = null;
        }
    }

    private static class EmptyEnumeration implements Enumeration {
        public boolean hasMoreElements() {
            return false;
        }

        public Object nextElement() {
            throw new NoSuchElementException("ObjectSet Enumerator");
        }

        EmptyEnumeration() {
        }
    }

    // Constructors
    public ObjectHashtable() {
        // Default is 107 buckets with load factor 1.0, so the first growth happens on the 108th
        // insert.
        this(107, 1.0F);
    }

    public ObjectHashtable(int initialCapacity, float loadFactor) {
        // A non-positive capacity falls back to 107; the load factor is kept as given.
        if (initialCapacity <= 0) {
            initialCapacity = 107;
        }

        this.loadFactor = loadFactor;
        table = new Entry[initialCapacity];
        threshold = (int) (initialCapacity * loadFactor);
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public synchronized Enumeration keys() {
        return newEnumeration();
    }

    public synchronized boolean containsValue(Object value) {
        if (value == null)
            return false;

        int hash = value.hashCode();
        Entry tab[] = table;

        // Masking the sign bit keeps the index non-negative, e.g. hash -5 becomes 0x7FFFFFFB
        // before the modulo.
        for (Entry e = tab[(hash & 0x7FFFFFFF) % tab.length]; e != null; e = e.next) {
            if (value.equals(e.value)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean containsMatch(Matchable pattern) {
        if (pattern == null)
            return false;

        int hash = pattern.hashCode();
        Entry tab[] = table;

        for (Entry e = tab[(hash & 0x7FFFFFFF) % tab.length]; e != null; e = e.next) {
            // Each stored value tests the pattern, so the pattern must hash to the same bucket as
            // the values it should match.
            if (((Matchable) e.value).matches(pattern)) {
                return true;
            }
        }

        return false;
    }

    public synchronized Object get(Object key) {
        int hash = key.hashCode();
        Entry tab[] = table;
        for (Entry e = tab[(hash & 0x7FFFFFFF) % tab.length]; e != null; e = e.next) {
            // Compares as stored.equals(key), the reverse order of containsValue.
            if (e.value.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

    public synchronized Matchable getMatch(Matchable pattern) {
        int hash = pattern.hashCode();
        Entry tab[] = table;
        for (Entry e = tab[(hash & 0x7FFFFFFF) % tab.length]; e != null; e = e.next) {
            if (((Matchable) e.value).matches(pattern)) {
                return (Matchable) e.value;
            }
        }
        return null;
    }

    private void rehash() {
        int oldCapacity = table.length;
        Entry[] oldTable = table;

        // Capacity grows to an odd size, e.g. 107 to 215, and with load factor 1.0 the threshold
        // becomes 215.
        int newCapacity = oldCapacity * 2 + 1;
        Entry[] newTable = new Entry[newCapacity];

        threshold = (int) (newCapacity * loadFactor);
        table = newTable;

        for (int i = oldCapacity; i-- > 0;) {
            for (Entry old = oldTable[i]; old != null;) {
                Entry e = old;
                old = old.next;

                // Uses the cached hash, and nodes are pushed to the front of their new chain, so
                // chain order may reverse.
                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    public void putAll(ObjectHashtable hashtable) {
        // Copies each value of the other table through put, so equal values already here are
        // replaced.
        Enumeration e = hashtable.keys();
        while (e.hasMoreElements()) {
            put(e.nextElement());
        }
    }

    public synchronized Object put(Object value) {
        if (value == null) {
            return null;
        }

        int hash = value.hashCode();
        Entry tab[] = table;
        int index = (hash & 0x7FFFFFFF) % tab.length;

        for (Entry e = tab[index]; e != null; e = e.next) {
            // An equal value replaces the stored one, and the old one is returned without changing
            // the count.
            if (e.value.equals(value)) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        // Growth is checked before inserting, then the index is recomputed for the new capacity.
        if (count >= threshold) {
            rehash();

            tab = table;
            index = (hash & 0x7FFFFFFF) % tab.length;
        }

        tab[index] = new Entry(hash, value, tab[index]);
        ++count;
        return null;
    }

    public synchronized Object remove(Object value) {
        if (value == null)
            return null;

        int hash = value.hashCode();
        Entry tab[] = table;
        int index = (hash & 0x7FFFFFFF) % tab.length;
        Entry e = tab[index];
        for (Entry prev = null; e != null; prev = e, e = e.next) {
            if (e.value.equals(value)) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    tab[index] = e.next;
                }
                count--;

                Object rightValue = e.value;

                e.value = null;
                e.next = null;

                return rightValue;
            }
        }
        return null;
    }

    public synchronized void clear() {
        Entry tab[] = table;

        int index = tab.length;
        // Empties every bucket but keeps the current capacity and threshold.
        while (--index >= 0)
            tab[index] = null;
        count = 0;
    }

    private Enumeration newEnumeration() {
        if (count == 0)
            return EMPTY_ENUMERATION;
        else
            return new EntryEnumerator();
    }

    private static EmptyEnumeration EMPTY_ENUMERATION = new EmptyEnumeration();

}
