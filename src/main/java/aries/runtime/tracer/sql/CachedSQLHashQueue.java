/*
 * Keeps at most capacity SQL records keyed by an int hash, in a chained hash table whose entries
 * are also linked from oldest to newest so that the oldest is evicted first. intern is
 * synchronized and both evicts and inserts, while get reads the table without taking the lock.
 * Each inserted record takes its parsed text from stringPool, and evicting a record removes that
 * text by its parsed hash.
 */
package aries.runtime.tracer.sql;

import java.util.List;

/**
 * {@link CachedSQLHashQueue} 类缓存并使用{@link SQL}，
 * 并记录最新的一些SQL
 *
 */
final class CachedSQLHashQueue {
    /**
     * Buckets are chained through SQL.hashNext and sized 2 * capacity + 7, so a capacity of 10
     * gives 27 buckets.
     */
    private SQL[] table;

    private int size;
    private int capacity;
    private StringWeekHashtable stringPool = new StringWeekHashtable(2003, 1.0f);

    /**
     * head is the oldest record and tail the newest, joined through linkNext; both are null only
     * when the queue is empty.
     */
    private SQL head = null;
    private SQL tail = null;

    CachedSQLHashQueue(int capacity) {
        if (capacity >= 1) {
            this.capacity = capacity;
            table = new SQL[(2 * capacity) + 7];
        } else {
            throw new IllegalArgumentException("Illegal Capacity: "
                    + capacity);
        }
    }

    int getSize() {
        return size;
    }

    int getSqlSize() {
        return stringPool.size();
    }

    final SQL get(int hash) {
        SQL[] table = this.table;

        return lookup(hash, table);

    }

    final synchronized SQL intern(int hash,
                                  int parsedSqlHash,
                                  String parsedSql,
                                  String commonSql,
                                  String rawSql,
                                  List boundParameterIndexes,
                                  List inlineParameterIndexes) {
        SQL[] table = this.table;

        // Evicts from head until there is room for one more record, unlinking it from its bucket
        // chain and the age list and clearing its links. This runs even when the hash is already
        // present.
        while (size >= capacity) {
            int index = indexFor(head.hash, table.length);
            SQL entry = table[index];
            SQL prev = null;

            while (entry != null) {
                if (entry == head) {
                    if (prev != null) {
                        prev.hashNext = entry.hashNext;
                    } else {
                        table[index] = entry.hashNext;
                    }

                    size--;
                    if (head.linkNext == null) {
                        head = null;
                        tail = null;
                    } else {
                        head = head.linkNext;
                    }

                    stringPool.remove(entry.parsedSqlHash);

                    entry.linkNext = null;
                    entry.hashNext = null;
                    break;
                } else {
                    prev = entry;
                    entry = entry.hashNext;
                }
            }
        }

        // Matching is by hash alone, so a different statement with an equal hash gets the existing
        // record.
        SQL interned = lookup(hash, table);
        if (interned != null) {
            return interned;
        }
        int index = indexFor(hash, table.length);
        SQL entry = new SQL(hash,
                stringPool.intern(parsedSqlHash, parsedSql),
                parsedSqlHash,
                commonSql,
                rawSql,
                boundParameterIndexes,
                inlineParameterIndexes);

        // Prepends to the bucket and appends at tail, so the new record is the last to be evicted.
        entry.hashNext = table[index];
        table[index] = entry;

        if (tail == null) {
            head = entry;
            tail = entry;
        } else {
            tail.linkNext = entry;
            tail = entry;
        }

        size++;

        return entry;
    }

    private int indexFor(int hash, int length) {
        // Clearing the sign bit keeps the index non-negative: hash -1 becomes 2147483647, which
        // with 27 buckets gives 10.
        return (hash & 0x7FFFFFFF) % length;
    }

    private SQL lookup(int hash, SQL[] table) {
        // Any error during the lookup is reported as not found.
        try {
            int index = indexFor(hash, table.length);

            SQL e = table[index];
            while (e != null) {
                if (e.hash == hash) {
                    return e;
                }

                e = e.hashNext;
            }

            return null;
        } catch (Throwable error) {
            return null;
        }
    }
}
