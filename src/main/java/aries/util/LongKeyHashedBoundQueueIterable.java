/*
 * Provides read-only iteration over a LongKeyHashedBoundQueue by following link_next from the head
 * as it stands when iterator() is called. Nothing is copied or locked, so each step reads the
 * queue's live links. remove always throws.
 */
package aries.util;

import java.util.Iterator;

public class LongKeyHashedBoundQueueIterable {

    static public Iterable create(final LongKeyHashedBoundQueue q) {
        return new Iterable() {
            @Override
            public Iterator iterator() {
                return new Iterator() {
                    // Each call to iterator() starts from the current head.
                    LongKeyHashedBoundQueue.Entry cursor = q.getFirst();

                    @Override
                    public boolean hasNext() {
                        return cursor != null;
                    }

                    @Override
                    public LongKeyHashedBoundQueue.Entry next() {
                        // Hands out the live entry itself, not a copy, and advances along
                        // link_next.
                        LongKeyHashedBoundQueue.Entry e = cursor;
                        cursor = cursor.link_next;
                        return e;
                    }

                    @Override
                    public void remove() {
                        //Does not support removal operation for this queue, just throw a runtime exception
                        throw new RuntimeException("unsupported operation");
                    }
                };
            }
        };
    }
}
