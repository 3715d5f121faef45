/*
 * Two process-wide Hashtables are shared by static methods: one maps an integer key to a tracked
 * MongoDB connection object, and the other maps a registered name to a connection object.
 */
package aries.base.sql;

import java.util.Enumeration;
import java.util.Hashtable;

/** The MongoDB internal connections by key, and the connections registered by name (jmx). */
public class MongoDBConnectionTrace {
	private static final Hashtable<Integer, Object> table = new Hashtable<Integer, Object>();
	private static final Hashtable<String, Object> mbeans = new Hashtable<String, Object>();

	public static Object get(int key) {
		return table.get(key);
	}

	public static void put(int key, Object value) {
		table.put(key, value);
	}

	public static void remove(int key) {
		table.remove(key);
	}

	/** the internal connection is closed */
	public static void release(Object internalConnection) {
		// This finds the entry only when it was stored under the connection's identity hash, the
		// same value MongoDBConnectionKey.init computes.
		table.remove(System.identityHashCode(internalConnection));
	}

	public static Enumeration keys() {
		return table.keys();
	}

	public static Object getMBean(String name) {
		return mbeans.get(name);
	}

	public static void registMBean(String name, Object connection) {
		mbeans.put(name, connection);
	}

	public static void unRegisterMBean(String name) {
		mbeans.remove(name);
	}
}
