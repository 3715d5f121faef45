package aries.base.vm;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/** Socket streams traced while enable_socket_wrapper_trace is on. */
public class SocketTrace {
	private static final LinkedBlockingQueue<TraceInfoSocket> QUEUE = new LinkedBlockingQueue<TraceInfoSocket>();

	public static LinkedBlockingQueue<TraceInfoSocket> getLinkedBlockingQueue() {
		return QUEUE;
	}

	/** drops the entries whose stream is collected */
	static void gc() {
		for (Iterator<TraceInfoSocket> it = QUEUE.iterator(); it.hasNext();) {
			if (it.next().inner.get() == null) {
				it.remove();
			}
		}
	}
}
