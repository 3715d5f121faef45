/*
 * Static entry point that forwards MongoDB operation and cursor events to the IProfileMongoDB
 * installed with set. While none is installed, start returns null, cursorHasNext returns its input
 * unchanged and the other methods do nothing.
 */
package aries.base.profile;

public class ProfileMongoDB {

	/**
	 * Volatile, so a delegate installed on one thread is seen by injected calls on every other
	 * thread.
	 */
	private static volatile IProfileMongoDB delegate;

	public static void set(IProfileMongoDB profile) {
		delegate = profile;
	}

	public static Object start(Object dbCollection, String methodName, int sqlType, String what, Object query) {
		// Reading the field once keeps the null check and the call on the same delegate.
		IProfileMongoDB p = delegate;
		if (p == null) {
			return null;
		}
		return p.start(dbCollection, methodName, sqlType, what, query);
	}

	/** normal exit: the tracer takes it as an end without error */
	public static void end(Object ctx) {
		IProfileMongoDB p = delegate;
		if (p == null) {
			return;
		}
		p.end(ctx, null);
	}

	public static void end(Object ctx, Throwable throwable) {
		IProfileMongoDB p = delegate;
		if (p == null) {
			return;
		}
		p.end(ctx, throwable);
	}

	public static void cursorOpen(Object cursor, Object st) {
		IProfileMongoDB p = delegate;
		if (p == null) {
			return;
		}
		p.cursorOpen(cursor, st);
	}

	public static void cursorClose(Object cursor, Object st) {
		IProfileMongoDB p = delegate;
		if (p == null) {
			return;
		}
		p.cursorClose(cursor, st);
	}

	/**
	 * With no delegate, the original hasNext is returned, so iteration behaves as it would without
	 * profiling. With a delegate, its return value replaces the original, so the delegate can
	 * change whether the caller keeps iterating.
	 */
	public static boolean cursorHasNext(boolean hasNext, Object cursor, Object st) {
		IProfileMongoDB p = delegate;
		if (p == null) {
			return hasNext;
		}
		return p.cursorHasNext(hasNext, cursor, st);
	}

	public static void cursorNext(Object cursor, Object st) {
		IProfileMongoDB p = delegate;
		if (p == null) {
			return;
		}
		p.cursorNext(cursor, st);
	}
}
