/*
 * Keeps primitive long keys in buckets chained through Entry.next; the Entry field named hash
 * holds the key itself. The bucket index comes from the key's low 32 bits with the sign bit
 * cleared. Before inserting, the table grows by half plus one once count reaches threshold.
 */
package aries.util;

/**
 * the Synchronized hash box for the long key
 * Rehash box when count over threshold;
 *  Add was failed on duplicated value, exist elements are unchanged.
 * Avoid Autoboxing used the primitive types
 *
 */
public class LongKeyHashBox
{
    transient Entry table[];
    private transient int count;
    private int threshold;
    private float loadFactor;

    public LongKeyHashBox (int initialCapacity, float loadFactor)
    {
        // Capacity is at least 11. Threshold is capacity times loadFactor, truncated: 11 and 0.75
        // give 8.
        if (initialCapacity < 11) {
            initialCapacity = 11;
        }
        this.loadFactor = loadFactor;
        table = new Entry[initialCapacity];
        threshold = (int)(initialCapacity * loadFactor);
    }

    public int size()
    {
        return count;
    }

    public synchronized boolean contains(long key)
    {
        Entry tab[] = table;
        // The cast keeps the low 32 bits, so keys 5 and 2^32+5 share a bucket but are still told
        // apart by the full long comparison.
        int index = (((int)key) & 0x7FFFFFFF) % tab.length;
        for (Entry e = tab[index] ; e != null ; e = e.next)
        {
            if (e.hash == key)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Called only from add while the lock is held. Existing entries are relinked rather than
     * copied, which reverses their order within chains. Example: 11 grows to 17, and with 0.75 the
     * threshold becomes 12.
     */
    private void rehash()
    {
        int oldCapacity = table.length;
        Entry oldTable[] = table;

        int newCapacity = (int)(oldCapacity * 1.5 + 1);
        Entry newTable[] = new Entry[newCapacity];

        threshold = (int)(newCapacity * loadFactor);
        table = newTable;

        for (int i = oldCapacity ; i-- > 0 ;)
        {
            for (Entry old = oldTable[i] ; old != null ; )
            {
                Entry e = old;
                old = old.next;

                int index = (((int)e.hash) & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    public synchronized boolean add(long key)
    {
        Entry tab[] = table;
        int index = (((int)key) & 0x7FFFFFFF) % tab.length;

        for (Entry e = tab[index] ; e != null ; e = e.next)
        {
            if (e.hash == key)
            {
                return false;
            }
        }

        // Duplicates return before this check, so they never trigger growth; with threshold 8, the
        // 9th distinct add rehashes first.
        if (count >= threshold)
        {
            rehash();

            // The table and length have changed, so the bucket index must be recomputed before
            // linking.
            tab = table;
            index = (((int)key) & 0x7FFFFFFF) % tab.length;
        }

        Entry e = new Entry(key, tab[index]);
        tab[index] = e;
        count ++;
        return true;
    }

    /**
     * An absent key leaves the box untouched.
     */
    public synchronized void remove(long key)
    {
        Entry tab[] = table;
        int index = (((int)key) & 0x7FFFFFFF) % tab.length;

        Entry e = tab[index];
        for (Entry prev = null ; e != null ; prev = e, e = e.next)
        {
            if (e.hash == key)
            {
                if (prev != null)
                {
                    prev.next = e.next;
                } else {
                    tab[index] = e.next;
                }

                count --;
                // Detaches the removed entry from the chain it no longer belongs to.
                e.next = null;
                break;
            }
        }
    }

    public synchronized void clear()
    {
        Entry tab[] = table;
        for (int index = tab.length ; --index >= 0 ;) {
            tab[index] = null;
        }
        count = 0;
    }

    static class Entry
    {
        long hash;
        Entry next;

        Entry(long hash, Entry next)
        {
            this.hash = hash;
            this.next = next;
        }
    }

}
