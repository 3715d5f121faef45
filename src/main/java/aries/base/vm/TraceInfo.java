package aries.base.vm;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One traced platform object (collection, file or socket stream), held weakly so that
 * tracing never keeps it alive. Nodes are chained through next inside a bucket.
 */
public abstract class TraceInfo<T extends TraceInfo<T>> {
	private static final AtomicLong KEYS = new AtomicLong(System.currentTimeMillis() << 16);

	public T next;
	public final long key;
	public final long time;
	public final WeakReference inner;
	public final String application;

	protected TraceInfo(Object object, String application) {
		this.key = KEYS.incrementAndGet();
		this.time = System.currentTimeMillis();
		this.inner = new WeakReference(object);
		this.application = application;
	}
}
