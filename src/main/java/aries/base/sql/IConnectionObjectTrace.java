/*
 * Contract that ConnectionObjectTrace forwards to; its six methods match that class's static calls
 * one for one.
 */
package aries.base.sql;

import java.sql.Connection;

public interface IConnectionObjectTrace {
	ConnectionObject allocate(Connection connection, int threadKey);
	void deallocate(ConnectionObject connectionObject, int threadKey);
	void remove(ConnectionObject connectionObject, int threadKey);
	long getDbSessionId(Connection connection, String jdbcUrl);
	int getActiveCount();
	int getTotalCount();
}
