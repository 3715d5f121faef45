/*
 * Forwards connection bookkeeping to the IConnectionObjectTrace installed by set. Until one is
 * installed, every method falls back to a neutral value and reads the volatile field only once.
 */
package aries.base.sql;

import java.sql.Connection;

/** Static entry of the connection bookkeeping; the runtime module sets the implementation. */
public class ConnectionObjectTrace {
	private static volatile IConnectionObjectTrace trace;

	public static void set(IConnectionObjectTrace t) {
		trace = t;
	}

	public static ConnectionObject allocate(Connection connection, int threadKey) {
		IConnectionObjectTrace t = trace;
		// Even without a trace this returns a new ConnectionObject, never null. Its fields then
		// hold their defaults: dbName "", dbSessionId -1, enabled false.
		return t == null ? new ConnectionObject() : t.allocate(connection, threadKey);
	}

	public static void deallocate(ConnectionObject connectionObject, int threadKey) {
		IConnectionObjectTrace t = trace;
		if (t != null) {
			t.deallocate(connectionObject, threadKey);
		}
	}

	public static void remove(ConnectionObject connectionObject, int threadKey) {
		IConnectionObjectTrace t = trace;
		if (t != null) {
			t.remove(connectionObject, threadKey);
		}
	}

	public static long getDbSessionId(Connection connection, String jdbcUrl) {
		IConnectionObjectTrace t = trace;
		// -1 matches ConnectionObject's default dbSessionId.
		return t == null ? -1 : t.getDbSessionId(connection, jdbcUrl);
	}

	public static int getActiveCount() {
		IConnectionObjectTrace t = trace;
		// Both counts are 0 without a trace.
		return t == null ? 0 : t.getActiveCount();
	}

	public static int getTotalCount() {
		IConnectionObjectTrace t = trace;
		return t == null ? 0 : t.getTotalCount();
	}
}
