/*
 * Tracks open ActiveObjects in two places: a thread-local holding the current thread's object, and
 * a shared ThreadKeyHashtable keyed by whatever key the caller passes. open must run before get()
 * or setStatusCode can see the object, and close clears the thread-local and removes the table
 * entry. Callers reach the single instance through getInstance.
 */
package aries.runtime.tracer;

import aries.util.ThreadKeyHashtable;

import java.net.Socket;
import java.util.Enumeration;

public class ActiveObjectMeter {

    private static final ActiveObjectMeter INSTANCE = new ActiveObjectMeter();

    /**
     * Initial capacity 1009 with load factor 1.0.
     */
    private static final ThreadKeyHashtable threadTable = new ThreadKeyHashtable(1009, 1.0f);

    private static final ThreadLocal currentObject = new ThreadLocal();

    private ActiveObjectMeter() {}

    public static ActiveObjectMeter getInstance() {
        return INSTANCE;
    }

    private ThreadKeyHashtable table() {
        return threadTable;
    }

    public final Enumeration elements() {
        return table().elements();
    }

    public final boolean containsKey(Thread t) {
        return table().containsKey(t);
    }

    public final ActiveObject get(Object o) {
        return (ActiveObject) table().get(o);
    }

    public final ActiveObject get(int id) {
        return (ActiveObject) table().get(id);
    }

    /**
     * Returns the object only when its txid matches, so a thread id that now belongs to a later
     * transaction yields null.
     */
    public final ActiveObject findByThreadIdWithTxid(int threadId, long txid) {
        ActiveObject ao = (ActiveObject) table().get(threadId);
        return (ao != null && ao.txid == txid) ? ao : null;
    }

    public final boolean isReady() {
        return (currentObject.get() == null) ? false : true;
    }

    public final boolean isNotReady() {
        return (currentObject.get() == null) ? true : false;
    }

    public final ActiveObject get() {
        return (ActiveObject) currentObject.get();
    }

    /**
     * Returns the current object, possibly null, so callers can fetch it and mark its status in
     * one call.
     */
    public final ActiveObject setStatusCode(int code) {
        ActiveObject tx = get();
        if (tx != null) {
            tx.activeServiceStatusCode = code;
        }
        return tx;
    }

    /**
     * Returns whatever the table held before under the same key.
     */
    public final Object open(Object key, ActiveObject tx) {
        currentObject.set(tx);
        return table().put(key, tx);
    }

    /**
     * The thread-local is cleared even when the key is null and nothing is removed.
     */
    public final Object close(Object key) {
        currentObject.set(null);

        if (key != null) {
            return table().remove(key);
        }
        return null;
    }

    public int size() {
        return table().size();
    }

    /**
     * Does nothing when the thread has no current object.
     */
    public void openActiveSocket(Socket s) {
        if (null != currentObject.get()) {
            ((ActiveObject) currentObject.get()).activeSocket = s;
        }
    }

    public void closeActiveSocket() {
        if (null != currentObject.get()) {
            ((ActiveObject) currentObject.get()).activeSocket = null;
        }
    }
}
