/*
 * Tracks JDBC connections in the shared ConnectionTrace table, keyed by an internal connection
 * hash, and records which thread keys currently hold each connection. allocate works out the key,
 * either from a driver reply to a nativeSQL probe or from connection.hashCode(). It then creates
 * and registers a ConnectionObject if none is stored and adds the caller's thread key; deallocate
 * removes that key again. The count methods scan the same table, and getDbSessionId runs a
 * per-vendor query from RuntimeSettings to read the database session id, giving up for good after
 * its first failure.
 */
package aries.runtime.tracer.sql;

import aries.base.log.Logger;
import aries.base.sql.ConnectionObject;
import aries.base.sql.ConnectionTrace;
import aries.base.sql.IConnectionObjectTrace;
import aries.runtime.RuntimeSettings;
import aries.runtime.recorder.db.ConnectionTraceStats;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.util.RuntimeConstants;
import aries.util.IntEnumeration;

import java.sql.SQLException;
import java.util.Enumeration;

public final class ConnectionObjectTraceImpl implements IConnectionObjectTrace {
	/**
	 * One meter shared by all instances; getActiveCount uses it to map each thread key to its
	 * ActiveObject.
	 */
	private static ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();

	/**
	 * Set by the first failed session-id query; from then on this instance's getDbSessionId
	 * returns -1 without touching the connection.
	 */
	private boolean sessionIdLookupDisabled = false;

	public int getTotalCount() {
		return ConnectionTrace.size();
	}

	/**
	 * Counts table entries that at least one thread key currently holds; null elements are
	 * skipped.
	 */
	public int getAllocCount() {
		int allocCount = 0;

		for (Enumeration enumeration = ConnectionTrace.elements(); enumeration.hasMoreElements();) {
			ConnectionObject connectionObject = (ConnectionObject)enumeration.nextElement();
			if (connectionObject == null) {
				continue;
			}

			if (!connectionObject.threadKeys.isEmpty()) {
				allocCount++;
			}
		}

		return allocCount;
	}

	/**
	 * A connection counts when any of its thread keys maps to an ActiveObject whose status code is
	 * '5' or '6'; for example, a connection held by three threads, two of them at '5', adds
	 * exactly 1.
	 */
	public int getActiveCount() {
		int activeCount = 0;

		connectionLoop:
		for (Enumeration connectionObjectEnumeration = ConnectionTrace.elements(); connectionObjectEnumeration
				.hasMoreElements();) {
			Object element = connectionObjectEnumeration.nextElement();

			// The table may also yield String elements, and these are not connection records.
			if (element == null || element instanceof String) {
				continue;
			}

			ConnectionObject connectionObject = (ConnectionObject)element;

			for (IntEnumeration keyEnumeration = connectionObject.threadKeys.elements(); keyEnumeration.hasMoreInt();) {
				int key = keyEnumeration.nextInt();

				// A thread key with no entry in the meter is ignored rather than counted.
				ActiveObject activeObject = activeObjectMeter.get(key);
				if (activeObject == null) {
					continue;
				}

				// a connection is counted once, as soon as one of its threads is active
				switch (activeObject.activeServiceStatusCode) {
					case 0x35 /* '5' */:
					case 0x36 /* '6' */:
						activeCount++;
						continue connectionLoop;
				}
			}

		}

		return activeCount;
	}

	public void deallocate(ConnectionObject connectionObject) {
		// Uses the current thread's hashCode as key, so it only releases what allocate(connection)
		// added on the same thread.
		deallocate(connectionObject, Thread.currentThread().hashCode());
	}

	public void deallocate(ConnectionObject connectionObject, int threadKey) {
		connectionObject.threadKeys.remove(threadKey);
		// An entry that is still enabled stays in the table with no holders; only a disabled one
		// is dropped, and only once its last thread key is gone.
		if (!connectionObject.enabled && connectionObject.threadKeys.isEmpty()) {
			ConnectionTrace.remove(connectionObject.internalConnectionHash);
		}
	}

	/**
	 * Same removal check as deallocate, but no thread key is taken out, so this only drops an
	 * entry that is already disabled and empty.
	 */
	public void remove(ConnectionObject connectionObject, int threadKey) {
		if (!connectionObject.enabled && connectionObject.threadKeys.isEmpty()) {
			ConnectionTrace.remove(connectionObject.internalConnectionHash);
		}
	}

	public ConnectionObject allocate(java.sql.Connection connection) {
		return allocate(connection, Thread.currentThread().hashCode());
	}

	public ConnectionObject allocate(java.sql.Connection connection, int threadKey) {
		boolean wasJava = false;
		int internalConnectionHash = 0;
		ConnectionObject connectionObject = null;

		if (ConnectionTrace.enabled()) {
			try {
				// The sentinel text goes through nativeSQL as a probe; a null reply, or one whose
				// hash equals RuntimeConstants.ARIES_CONNECTION_HASHCODE, falls back to
				// connection.hashCode(), and any other reply is parsed as the key.
				String connStatement = (null == connection) ? null
						: connection.nativeSQL("ARIES_CONNECTION_HASHCODE");
				int connStatementHash = (null == connStatement) ? 0 : connStatement.hashCode();

				if ((connStatementHash == 0) || (connStatementHash == RuntimeConstants.ARIES_CONNECTION_HASHCODE)) {
					// Wrapper Connection을 지원하지 않으면 wrapper가 가리키는
					// connection의 hash(same as connection.hashCode())를 사용함
					internalConnectionHash = ((null == connection) ? 0 : connection.hashCode());
				} else {
					// drive hash code
					internalConnectionHash = Integer.parseInt(connStatement);
					// Reached only after parsing succeeds: a reply of "12345" gives key 12345,
					// while a non-numeric reply throws NumberFormatException into the Throwable
					// branch below.
					wasJava = true;
				}
			} catch (UnsupportedOperationException ex) {
				String string = "ARIES_CONNECTION_HASHCODE";
				// After the switch-off just below, later allocate calls take the else branch and
				// key on connection.hashCode().
				Logger.info("B010", String.format("%s(%s):%s", string, connection.getClass(), ex.toString()));
				Logger.info("B010", ex);
				// 지원되지 않으면 connection object allocate 기능을 사용하지 않는다.
				ConnectionTrace.setEnabled(false);
			} catch (Throwable ex) {
				String string = "ARIES_CONNECTION_HASHCODE";
				// Logged only at debug level; the key stays 0, so the lookup below uses 0 for this
				// connection.
				Logger.debug("B010", String.format("%s(%s):%s", string, connection.getClass(), ex.toString()));
				Logger.debug("B010", ex);
				// jdbc driver마다 ConnectionObject의 관리 가부가 결정되기 때문에
				// 지원되지 않더라도 jdbctrace는 비활성화 하지않는다.
			}
		} else {
			// Tracing is off: the key is connection.hashCode(), or 0 for a null connection.
			internalConnectionHash = ((null == connection) ? 0 : connection.hashCode());
		}

		connectionObject = (ConnectionObject)ConnectionTrace.get(internalConnectionHash);
		// A stored object whose startTime is 0 is replaced as well. A new object that is not
		// enabled is returned without being stored, so the next call builds another.
		if ((null == connectionObject) || (connectionObject.startTime == 0)) {
			connectionObject = new ConnectionObject(
					wasJava,
					internalConnectionHash,
					System.currentTimeMillis());
			if (connectionObject.enabled) {
				// The class name is resolved only when a new object is registered, so there is one
				// extra nativeSQL probe per connection.
				connectionObject.className = resolveClassName(connection);
				ConnectionTrace.put(internalConnectionHash, connectionObject);
			}
		}

		// At most 100 thread keys are kept; past that the caller's key is not recorded, but the
		// object is still returned.
		if (connectionObject.threadKeys.size() < 100) {
			if ((connectionObject.threadKeys.put(threadKey) == 0)) {
				int threadkeys = connectionObject.threadKeys.size();
				if (threadkeys > 1) {
				}
			}
		}

		return connectionObject;
	}

	/**
	 * Returns -1 when jdbcUrl is null, lookups are disabled, no SQL is configured for the key, the
	 * query returns no row, or the query fails.
	 */
	public long getDbSessionId(java.sql.Connection connection, String jdbcUrl) {
		long dbSessionId = -1;
		if (jdbcUrl == null || sessionIdLookupDisabled) {
			return dbSessionId;
		}

		String lookupKey = jdbcUrl;
		// A non-empty vendor, lower-cased, becomes the dbSessionSql key; otherwise the whole
		// jdbcUrl is the key.
		String vendor = ConnectionTraceStats.vendorFromClassName(jdbcUrl);
		vendor = vendor.toLowerCase();
		if (vendor.length() > 0) {
			lookupKey = vendor;
		}

		String sql = (String)RuntimeSettings.dbSessionSql.get(lookupKey);
		if (sql == null || sql.length() == 0) {
			return dbSessionId;
		}

		java.sql.ResultSet dbSessionIdResultSet = null;
		java.sql.PreparedStatement dbSessionIdStatement = null;
		try {
			dbSessionIdStatement = connection.prepareStatement(sql);
			dbSessionIdResultSet = dbSessionIdStatement.executeQuery();
			if (dbSessionIdResultSet.next()) {
				// Only the first column of the first row is read.
				dbSessionId = dbSessionIdResultSet.getLong(1);
			}
		} catch (Throwable e) {
			// Any failure, including one from prepareStatement, stops all later lookups on this
			// instance.
			sessionIdLookupDisabled = true;
			Logger.info("B010", jdbcUrl);
			Logger.info("B010", e);
		} finally {
			// The result set is closed before its statement, and both are closed even when the
			// query threw.
			closeResultSet(dbSessionIdResultSet);
			// Statement가 아니라 PreparedStatement를 닫아줘야 한다.
			closeStatement(dbSessionIdStatement);
		}
		return dbSessionId;
	}

	/**
	 * Sends a second sentinel through nativeSQL and returns the reply as the class name. It
	 * returns null when the reply is null or its hash equals
	 * RuntimeConstants.ARIES_CONNECTION_CLASSNAME_HASHCODE, and null after logging when the call
	 * throws.
	 */
	private String resolveClassName(java.sql.Connection connection) {
		try {
			String className = connection.nativeSQL("ARIES_CONNECTION_CLASSNAME");
			int hash = (className == null) ? 0 : className.hashCode();
			if (hash != 0 && hash != RuntimeConstants.ARIES_CONNECTION_CLASSNAME_HASHCODE) {
				return className;
			} else {
				return null;
			}
		} catch (Exception e) {
			Logger.info("B010", e);
			return null;
		}
	}

	/**
	 * Swallows SQLException so that cleanup in a finally block cannot replace the query's outcome.
	 */
	private void closeResultSet(java.sql.ResultSet resultSet) {
		if (resultSet == null) {
			return;
		}

		try {
			resultSet.close();
		} catch (SQLException e) {
			// ignore
		}
	}

	/**
	 * Same as closeResultSet, but for the statement.
	 */
	private void closeStatement(java.sql.PreparedStatement statement) {
		if (statement == null) {
			return;
		}

		try {
			statement.close();
		} catch (SQLException e) {
			// ignore
		}
	}

}
