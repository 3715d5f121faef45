/*
 * Fixed-capacity FIFO ring buffer of objects; enqueue and dequeue synchronize on the queue, and
 * head, tail and count advance and wrap together.
 */
package aries.util;

public final class BoundQueue {
    
    private transient Object[] elements = null;
    private transient int count   = 0;
    private transient int tail  = 0;
    private transient int head = 0;
    
    public BoundQueue(int bound) {
        this.elements = new Object[ bound ];
    }
    
    /**
     * A full queue rejects the element and returns null, and with bound 0 every enqueue is
     * rejected; with bound 3, the third enqueue wraps tail back to 0.
     */
    public synchronized Object enqueue( Object element ) {
        if (this.count + 1 > this.elements.length) {
            return null;
        }
        this.elements[ this.tail++ ] =  element;
        if (this.tail == this.elements.length) {
            this.tail = 0;
        }
        ++ this.count;
        return element;
    }
    
    public synchronized Object dequeue() {
        if( this.empty() ) return null;
        Object element = this.elements[ this.head ];
        -- this.count;
        // Clearing the slot leaves the queue holding no reference to the removed element.
        this.elements[this.head ++] = null;
        if( this.head == this.elements.length ) {
            this.head = 0;
        }
        return element;
    }
    
    /**
     * Polls dequeue, pausing through RUNCTR.sleep(50) between tries, until an element arrives or
     * the deadline passes; a timeout of 0 still makes one attempt.
     */
    public final Object dequeueWait(long timeout) {
    	long end = System.currentTimeMillis() + timeout;
    	while(true){
	        Object ret = dequeue();
	        if(ret != null) return ret;
			if (System.currentTimeMillis() >= end) return null;
			RUNCTR.sleep(50);
    	}
    }

    public boolean empty() {
        return this.count == 0;
    }

    public int size() {
        return this.count;
    }
}
