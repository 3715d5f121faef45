package aries.base.sql;

/**
 * CONSTRUCT_JDBC: called at the end of each constructor of an instrumented driver
 * connection as (its key field, false, this); the result is stored back in the field.
 * The connection is registered in ConnectionTrace under the key until it is released.
 */
public class ConnectionKey {

	public static Object init(Object key, boolean unused, Object connection) {
		if (key != null) {
			return key;
		}
		Integer newKey = Integer.valueOf(System.identityHashCode(connection));
		ConnectionObject placeholder = new ConnectionObject();
		placeholder.internalConnectionHash = newKey.intValue();
		placeholder.className = connection.getClass().getName();
		ConnectionTrace.put(newKey.intValue(), placeholder);
		return newKey;
	}
}
