/*
 * Obtains JDBC connections from a DataSource and wraps them for SQL tracing when tracing applies.
 * traceConnection decides when the raw connection must be returned instead: tracing is switched
 * off for the transaction, the connection is null, it is already an IConnectionJWP, or there is no
 * transaction and non-servlet JDBC tracing is off. Around getConnection the current transaction's
 * status code is set to 50 and then 51. A failure is added to the profile and raised as error 1015
 * before being rethrown.
 */
package aries.runtime.tracer;

import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.WrapperFactory;
import aries.base.log.Logger;
import aries.base.sql.IConnectionJWP;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

@SuppressWarnings({"unused"})
public final class ConnectionTracer {

	private static final ActiveObjectMeter METER = ActiveObjectMeter.getInstance();
	private static final String GET_CONNECTION_NAME = "GET-CONNECTION DataSource.getConnection";
	private static final String GET_CONNECTION_PREFIX = "GET-CONNECTION ";

	private ConnectionTracer() {
		// no-op
	}

	/**
	 * @return true if nonproxy is needed.
	 */
	public static boolean traceConnection(ActiveObject ac, Connection conn, String datasourceName) {

		if (ac != null) {
			if (ac.ignoreJdbcTrace) {
				return true;
			}
		}

		if (conn == null) {

			// A null connection closes any DB profile item still open and records a message naming
			// the data source, unless connection profiling is ignored.
			if (ac != null) {
				if (!StrictAssociateConfigValueValidation.isProfileIgnoreConnection()) {

					endDbProfile(ac, datasourceName);
					ProfileUtil.addProfile(ac, GET_CONNECTION_PREFIX + (datasourceName != null ? "[" + datasourceName + "]" : "") + " : null connection returned");

				}
			}

			return true;
		}
		// An already wrapped connection is returned as it is, so it is not wrapped twice.
		if (conn instanceof IConnectionJWP) {
			return true;
		} else {
			if (shouldSkipConnectionTrace(ac, conn)) {
				return true;
			}
		}
		return false;
	}

	// Sets the elapsed time as now, relative to the transaction start, minus the item's stime.
	// Popping restores the nesting level, and the reference is cleared so the item is closed only
	// once.
	private static void endDbProfile(ActiveObject ac, String message) {
		if (ac.profileDBMessage != null) {
			ac.profileDBMessage.message = (message != null) ? message : "";
			ac.profileDBMessage.time = ProfileUtil.calculateStartTime(ac.startTime) - ac.profileDBMessage.stime;
			ac.popProfile(ac.profileDBMessage);
			ac.profileDBMessage = null;
		}
	}

	private static boolean shouldSkipConnectionTrace(ActiveObject ac, Connection conn) {
		if (ac == null && !StrictAssociateConfigValueValidation.enableNonServletThreadJdbcTrace()) {
			logUntracedConnection(conn);
			return true;
		}

		return false;
	}

	// Does nothing unless connection-open debugging is on.
	public static void logUntracedConnection(Connection conn) {
		if (!StrictAssociateConfigValueValidation.isDebugConnectionOpen()) {
			return;
		}
		String stackTrace = StringUtils.getStackTrace(new Throwable());
		// The trace is cut at the newline after the first "Throwable", so its header line is
		// replaced by "Original: " plus the connection class. When the connection is null, the
		// full trace is kept.
		int firstNewLine = stackTrace.indexOf("\n");
		if (firstNewLine >= 0) {
			int secondPhraseIndex = stackTrace.indexOf("Throwable");
			firstNewLine = stackTrace.indexOf("\n", secondPhraseIndex);
		}
		if (conn != null) {
			stackTrace = "Original: " + conn.getClass().getName() + stackTrace.substring(firstNewLine);
		}
		Logger.info("B001", "[ConnectionOpen(NOT TRACE)] " + stackTrace);
	}

	public static Connection getTracedConnection(DataSource ds, String datasourceName) throws SQLException {
		if (!StrictAssociateBaseConfigValueValidation.enableSqlTrace()) {
			return ds.getConnection();
		}
		// The 51 in the finally block is set on success and on failure alike; with no current
		// transaction both calls change nothing.
		ActiveObject ac = METER.setStatusCode(50);
		try {
			return wrapTracedConnection(ac, ds.getConnection(), datasourceName);
		} catch (SQLException sqle) {
			raiseConnectionError(ac, datasourceName, sqle);
			throw sqle;
		} catch (RuntimeException re) {
			raiseConnectionError(ac, datasourceName, re);
			throw re;
		} finally {
			METER.setStatusCode(51);
		}
	}

	public static Connection getTracedConnectionWithCredentials(DataSource ds, String user, String passwd, String dsName) throws SQLException {
		if (!StrictAssociateBaseConfigValueValidation.enableSqlTrace()) {
			return ds.getConnection(user, passwd);
		}
		ActiveObject ac = METER.setStatusCode(50);
		try {
			// The traced label becomes "dsName;user", or just dsName when user is null, while
			// errors are reported under dsName alone.
			String label = (user != null) ? dsName + ';' + user : dsName;
			return wrapTracedConnection(ac, ds.getConnection(user, passwd), label);
		} catch (SQLException sqle) {
			raiseConnectionError(ac, dsName, sqle);
			throw sqle;
		} catch (RuntimeException re) {
			raiseConnectionError(ac, dsName, re);
			throw re;
		} finally {
			METER.setStatusCode(51);
		}
	}

	private static Connection wrapTracedConnection(ActiveObject ac, Connection conn, String datasourceName) throws SQLException {
		boolean isTracedConnection = traceConnection(ac, conn, datasourceName);
		if (isTracedConnection) {
			return conn;
		} else {
			return WrapperFactory.getConnection(conn, true, datasourceName);
		}
	}

	// A null ac makes both calls return without effect. The raise never overwrites an existing
	// error type, and it still sends a record when the exception message is null.
	private static void raiseConnectionError(ActiveObject ac, String datasourceName, Exception e) {
		if (!StrictAssociateConfigValueValidation.isProfileIgnoreConnection()) {
			ProfileUtil.addProfile(ac, "GET-CONNECTION DataSource.getConnection[" + datasourceName + "]");
		}
		ActiveObjectErrorRaiser.raise(ac, (short) 1015, e.getMessage(), false);
	}

}
