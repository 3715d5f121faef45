/*
 * Traces one Map or Collection weakly; BucketManager.gc reads its size to move the node to the old
 * bucket, keep it new, or drop it.
 */
package aries.base.vm;

import java.util.Collection;
import java.util.Map;

public class TraceInfoCollection extends TraceInfo<TraceInfoCollection> {
	public StackTraceElement[] stack;
	public boolean newStack;

	public TraceInfoCollection(Object collection, String application) {
		super(collection, application);
	}

	/** current number of elements, -1 once the collection is gone */
	int size() {
		Object o = inner.get();
		if (o instanceof Map) {
			return ((Map) o).size();
		}
		if (o instanceof Collection) {
			return ((Collection) o).size();
		}
		// -1 makes gc discard the node.
		return -1;
	}
}
