/*
 * Callback contract for MongoDB connection events: internal connections being initialised and
 * closed, wrapped and legacy connections being allocated and released, a database being opened,
 * JMX registration and unregistration, and a connection being taken from a pool.
 */
package aries.base.profile;

public interface IProfileMongoDBConnection {
	Object internalConnectionInit(Object target, Object internalConnection);
	void internalConnectionClose(Object target, Object internalConnection);
	void wrappedConnectionAllocate(Object wrapper, Object internalConnection, Object inboundCommunicator);
	void openDatabase(Object o, String dbName);
	void wrappedLegacyConnectionAllocate(Object wrapperConnection, Object inboudCommunicator);
	void wrappedLegacyConnectionRelease(Object wrapperConnection, Object inboundCommunicator);
	void jmxRegister(Object wrapperConnection, Object connection);
	void jmxLegacyRegister(Object connection, Object dbname, int connectionHash);
	void jmxLegacyUnRegister(Object connection);
	void wrappedConnectionRelease(Object wrapper, Object internalConnection);
	/**
	 * Besides internalConnectionInit, this is the only method that returns a value; all the other
	 * callbacks are void.
	 */
	Object connectionAllocateFromPool(Object wrapperConnection, Object poolinCommunicator);
}
