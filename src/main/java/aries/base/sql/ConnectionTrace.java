package aries.base.sql;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The connections of instrumented JDBC drivers by key. Injected code answers the magic
 * SQL of Connection.nativeSQL (isRequestSession/getIdentity) and releases the key on close.
 */
public class ConnectionTrace {
	public static final String HASHCODE_SQL = "ARIES_CONNECTION_HASHCODE";
	public static final String CLASSNAME_SQL = "ARIES_CONNECTION_CLASSNAME";

	private static final Hashtable<Integer, Object> table = new Hashtable<Integer, Object>();
	private static volatile boolean enabled;

	public static boolean enabled() {
		return enabled;
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	/** NATIVE_SQL: true when nativeSQL(sql) asks for the connection's identity */
	public static boolean isRequestSession(String sql) {
		return HASHCODE_SQL.equals(sql) || CLASSNAME_SQL.equals(sql);
	}

	/** NATIVE_SQL: (sql, connection, its key field) */
	public static String getIdentity(String sql, Object connection, Object key) {
		if (CLASSNAME_SQL.equals(sql)) {
			return connection.getClass().getName();
		}
		if (key == null) {
			return sql;
		}
		return String.valueOf(key.hashCode());
	}

	/** CLOSE_JDBC: the driver connection with this key is closed */
	public static void release(Object key) {
		if (key != null) {
			table.remove(key.hashCode());
		}
	}

	public static Object get(int key) {
		return table.get(key);
	}

	public static void put(int key, Object value) {
		table.put(key, value);
	}

	public static void remove(int key) {
		table.remove(key);
	}

	public static int size() {
		return table.size();
	}

	public static Enumeration elements() {
		return table.elements();
	}

	public static Enumeration keys() {
		return table.keys();
	}
}
