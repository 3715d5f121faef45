package aries.base.vm;

import aries.base.PlatformObjectCounter;

/**
 * Traced collections, file streams and socket streams. A new object waits in a new
 * bucket; gc() (each maintenance cycle) drops the collected ones and moves the ones that
 * outlived a cycle (collections: that also hold collection_minimum_trace_count elements or
 * more) to the old bucket, which the trace snapshots and OldBucketRecorder read.
 */
public class BucketManager {
	public static final Bucket<TraceInfoCollection> COLLECTION_NEW_BUCKET = new Bucket<TraceInfoCollection>();
	public static final Bucket<TraceInfoCollection> COLLECTION_OLD_BUCKET = new Bucket<TraceInfoCollection>();
	public static final Bucket<TraceInfoFile> FILE_NEW_BUCKET = new Bucket<TraceInfoFile>();
	public static final Bucket<TraceInfoFile> FILE_OLD_BUCKET = new Bucket<TraceInfoFile>();
	public static final Bucket<TraceInfoSocket> SOCKET_NEW_BUCKET = new Bucket<TraceInfoSocket>();
	public static final Bucket<TraceInfoSocket> SOCKET_OLD_BUCKET = new Bucket<TraceInfoSocket>();

	public static void gc() {
		COLLECTION_OLD_BUCKET.dropCollected();
		FILE_OLD_BUCKET.dropCollected();
		SOCKET_OLD_BUCKET.dropCollected();
		SocketTrace.gc();

		for (TraceInfoCollection t = COLLECTION_NEW_BUCKET.takeAll(); t != null;) {
			TraceInfoCollection n = t.next;
			int size = t.size();
			if (size >= PlatformObjectCounter.collection_minimum_trace_count) {
				COLLECTION_OLD_BUCKET.add(t);
			} else if (size >= 0) {
				COLLECTION_NEW_BUCKET.add(t);
			}
			t = n;
		}
		for (TraceInfoFile t = FILE_NEW_BUCKET.takeAll(); t != null;) {
			TraceInfoFile n = t.next;
			if (t.inner.get() != null) {
				FILE_OLD_BUCKET.add(t);
			}
			t = n;
		}
		for (TraceInfoSocket t = SOCKET_NEW_BUCKET.takeAll(); t != null;) {
			TraceInfoSocket n = t.next;
			if (t.inner.get() != null) {
				SOCKET_OLD_BUCKET.add(t);
			}
			t = n;
		}
	}

	public static boolean isTraced(Object collection) {
		return COLLECTION_NEW_BUCKET.holds(collection) || COLLECTION_OLD_BUCKET.holds(collection);
	}

	/** A singly linked list of trace nodes, newest first. */
	public static class Bucket<T extends TraceInfo<T>> {
		private T first;
		private int size;

		public synchronized void add(T t) {
			t.next = first;
			first = t;
			size++;
		}

		public synchronized T getFirst() {
			return first;
		}

		public synchronized int size() {
			return size;
		}

		synchronized boolean holds(Object o) {
			for (T t = first; t != null; t = t.next) {
				if (t.inner.get() == o) {
					return true;
				}
			}
			return false;
		}

		synchronized T takeAll() {
			T t = first;
			first = null;
			size = 0;
			return t;
		}

		synchronized void dropCollected() {
			T prev = null;
			for (T t = first; t != null; t = t.next) {
				if (t.inner.get() != null) {
					prev = t;
				} else {
					if (prev == null) {
						first = t.next;
					} else {
						prev.next = t.next;
					}
					size--;
				}
			}
		}
	}
}
