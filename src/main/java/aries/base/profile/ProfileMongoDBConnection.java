/*
 * Forwards MongoDB driver connection events to the single IProfileMongoDBConnection installed by
 * set, and does nothing until one is installed. Every hook reads the volatile field once and then
 * forwards its arguments unchanged. Without a delegate, the void hooks return at once. The two
 * hooks that return an Object, internalConnectionInit and connectionAllocateFromPool, return null
 * instead. So the hooks can run before any profiler exists, or after set(null) has switched it
 * off.
 */
package aries.base.profile;

public class ProfileMongoDBConnection {

	/**
	 * Null until set is called. It is volatile so that a delegate installed on one thread is seen
	 * by hooks running on any other thread.
	 */
	private static volatile IProfileMongoDBConnection delegate;

	public static void set(IProfileMongoDBConnection profile) {
		delegate = profile;
	}

	public static Object internalConnectionInit(Object target, Object internalConnection) {
		// Copying the field into a local keeps the null check and the call on the same object, so
		// a concurrent set(null) cannot cause a NullPointerException between them.
		IProfileMongoDBConnection p = delegate;
		if (p == null) {
			// Callers of this hook and of connectionAllocateFromPool get null while no delegate is
			// installed, so they must accept null.
			return null;
		}
		return p.internalConnectionInit(target, internalConnection);
	}

	public static void internalConnectionClose(Object target, Object internalConnection) {
		IProfileMongoDBConnection p = delegate;
		if (p == null) {
			return;
		}
		p.internalConnectionClose(target, internalConnection);
	}

	public static void wrappedConnectionAllocate(Object wrapper, Object internalConnection, Object inboundCommunicator) {
		IProfileMongoDBConnection p = delegate;
		if (p == null) {
			return;
		}
		p.wrappedConnectionAllocate(wrapper, internalConnection, inboundCommunicator);
	}

	public static void openDatabase(Object o, String dbName) {
		IProfileMongoDBConnection p = delegate;
		if (p == null) {
			return;
		}
		p.openDatabase(o, dbName);
	}

	public static void wrappedLegacyConnectionAllocate(Object wrapperConnection, Object inboudCommunicator) {
		IProfileMongoDBConnection p = delegate;
		if (p == null) {
			return;
		}
		p.wrappedLegacyConnectionAllocate(wrapperConnection, inboudCommunicator);
	}

	public static void wrappedLegacyConnectionRelease(Object wrapperConnection, Object inboundCommunicator) {
		IProfileMongoDBConnection p = delegate;
		if (p == null) {
			return;
		}
		p.wrappedLegacyConnectionRelease(wrapperConnection, inboundCommunicator);
	}

	public static void jmxRegister(Object wrapperConnection, Object connection) {
		IProfileMongoDBConnection p = delegate;
		if (p == null) {
			return;
		}
		p.jmxRegister(wrapperConnection, connection);
	}

	public static void jmxLegacyRegister(Object connection, Object dbname, int connectionHash) {
		IProfileMongoDBConnection p = delegate;
		if (p == null) {
			return;
		}
		p.jmxLegacyRegister(connection, dbname, connectionHash);
	}

	public static void jmxLegacyUnRegister(Object connection) {
		IProfileMongoDBConnection p = delegate;
		if (p == null) {
			return;
		}
		p.jmxLegacyUnRegister(connection);
	}

	public static void wrappedConnectionRelease(Object wrapper, Object internalConnection) {
		IProfileMongoDBConnection p = delegate;
		if (p == null) {
			return;
		}
		p.wrappedConnectionRelease(wrapper, internalConnection);
	}

	public static Object connectionAllocateFromPool(Object wrapperConnection, Object poolinCommunicator) {
		IProfileMongoDBConnection p = delegate;
		if (p == null) {
			return null;
		}
		return p.connectionAllocateFromPool(wrapperConnection, poolinCommunicator);
	}
}
