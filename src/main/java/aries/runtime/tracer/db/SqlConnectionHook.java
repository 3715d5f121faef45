package aries.runtime.tracer.db;

import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileSQLConnection;
import aries.base.profile.ProfileSQL;
import aries.base.sql.CommitChecker;
import aries.base.sql.IConnectionJWP;
import aries.base.sql.LeakCheckObject;
import aries.lang.profile.PiDBMessage;
import aries.runtime.ShortRecordSender;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ConnectionTracer;
import aries.runtime.tracer.ProfileUtil;
import aries.util.HashUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Hooks to JDBC and/or custom Connection implementation. Related to creation of
 * connections, and SQL Statement-based connection usage.
 *
 */
public class SqlConnectionHook extends LeakCheckHelper implements IProfileSQLConnection {

	/**
	 * Called for a new+open DB connection.<br/>
	 * Supports leak detection by creating a leak-check object for the connection when none is given.
	 */
	public void connectionOpen(Object connection, Object leakCheck, Object message) {
		if (isJdbcTraceIgnored()) return;

		ActiveObject object = meter.get();
		if (object == null) return;
		
		if (!StrictAssociateConfigValueValidation.isProfileIgnoreConnection() && message instanceof PiDBMessage) {
			PiDBMessage dbMessage = (PiDBMessage) message;
			
			dbMessage.time = ProfileUtil.calculateStartTime(object.startTime) - dbMessage.stime;
			
			if( object.profileDBMessage == null ) {
				object.addProfile(dbMessage);
			} else {
				object.profileDBMessage = null;
				object.popProfile(dbMessage);
			}
		}
		
		traceConnectionLeak(connection, leakCheck, object);
		
		debugConnectionOpen(connection);
	}

	private void traceConnectionLeak(Object connection, Object leakCheck, ActiveObject object) {
		if (leakCheck != null || !ConfigCache.getBoolean("enable_connection_leak_trace")) return;

		try {
			LeakCheckObject newLeakCheckObject = createLeakCheckObject(connection, (short) 1004, object);
			if (newLeakCheckObject != null && ConfigCache.getBoolean("enable_connection_fullstack_trace")) {
				newLeakCheckObject.keepThreadStack();  
			}
			object.activeServiceStatusCode = 51;
		} catch (Throwable e) {
			Logger.info("B010",e);
		}
	}

	private void debugConnectionOpen(Object connection) {
		if(StrictAssociateConfigValueValidation.isDebugConnectionOpen()) {
			if(connection instanceof IConnectionJWP) {
				ConnectionTracer.logUntracedConnection(((IConnectionJWP) connection).getOriginalConnection());
			}
		}
	}

	/**
	 * Called when a connection is closed.<br/>
	 * Supports leak detection by closing the leakCheck reference.
	 */
	public void connectionClose(Object connection, String errTxt, Object leakCheck) {
		if (isJdbcTraceIgnored()) return;
		
		if (leakCheck != null && ConfigCache.getBoolean("enable_connection_leak_trace")) {
			((LeakCheckObject) leakCheck).close();
		}
		
		if(StrictAssociateConfigValueValidation.isProfileIgnoreConnection()) return;
		
		ActiveObject object = meter.get();
		if (object == null) return;
     
		object.activeServiceStatusCode = 60; 
		PiDBMessage message = buildConnectionCloseMessage(object, errTxt, connection);

		object.addProfile(updateMessageTime(object, message));
	}

	private PiDBMessage buildConnectionCloseMessage(ActiveObject object, String errTxt, Object connection) {
		PiDBMessage message = new PiDBMessage((byte) 2, ProfileUtil.calculateStartTime(object.startTime), 
				ProfileUtil.calculateProfileDBCpuTime(object.startCpu), errTxt);
		
		if(connection instanceof IConnectionJWP) {
			message.message = resolveConnectionUrlSafe(errTxt, ((IConnectionJWP)connection).getOriginalConnection());
		}
		return message;
	}

	private PiDBMessage updateMessageTime(ActiveObject object, PiDBMessage message) {
		message.time = ProfileUtil.calculateStartTime(object.startTime) - message.stime;
		return message;
	}
	
	private String resolveConnectionUrlSafe(String message, Connection connection) {
		try{
			return resolveConnectionUrl(message, connection);
		} catch (Exception e) {
			Logger.debug("I001",e);
		}
		return message;
	}

	private String resolveConnectionUrl(String message, Connection connection) {
		if((message == null || message.length() == 0) && connection != null) {
			String connectionString = connection.toString();
			if(connectionString != null) {
				int index = connectionString.lastIndexOf("@");
				if(index > 0) {
					return connectionString.startsWith("jdbc:oracle:thin:@") ? connectionString : connectionString.substring(0, index);
				} else {
					return connectionString;
				}
			}
		}
		return message;
	}
	
	/**
	 * Records an illegal access to a connection in the profile.<br/>
	 * When a leak-check object is given, its creating txid and stack are included.
	 * @return boolean value to indicate whether the behavior wrapped by checksBefore(..) should be called.  The wrapped behavior is skipped if return is false.
	 */
	public boolean checkBefore(byte xtype, Object leakCheck, CommitChecker commitChecker) {
		ActiveObject object = meter.get();
		if (object == null) return true;
		
		object.dbSessionId = -1;
		object.addProfile( new PiDBMessage( xtype, ProfileUtil.calculateStartTime(object.startTime) ) );

		StringBuilder s = new StringBuilder();
		s.append( "DB Connection ILLEGAL ACCESS Attempted" );
		s.append("\nRELATED SQL : ").append(commitChecker.getSql());
		
		if (leakCheck != null) {
			s.append("\n");
			s.append("\n txid[").append(object.txid).append("] ATTEMPTED TO ACCESS CONNECTION");
			s.append(" WHICH WAS CREATED BY: txid[").append(((LeakCheckObject) leakCheck).txid).append("]");
			s.append(ThreadStack.toString( ((LeakCheckObject) leakCheck).stack ));
		}

		ActiveObjectErrorRaiser.addProfileError(object, s.toString(), (short) 1017);
		
		return false;
	}

	/**
	 * Adds a set-autocommit message to the profile.
	 */
	public void setAutoCommit(boolean autoCommit) {
		ActiveObject object = meter.get();
		if (object != null) {
			object.addProfile(buildTransactionMessage((byte) 5, object, 0));
		}
	}

	/**
	 * Adds a commit message for the given DB session to the profile.
	 */
	public void commit(long dbSessionId) {
		ActiveObject object = meter.get();
		if (object != null) {
			object.addProfile(buildTransactionMessage((byte) 3, object, dbSessionId));
		}
	}

	/**
	 * Adds a rollback message for the given DB session to the profile.
	 */
	public void rollback(long dbSessionId) {
		ActiveObject object = meter.get();
		if (object != null) {
			object.addProfile(buildTransactionMessage((byte) 4, object, dbSessionId));
		}
	}

	private PiDBMessage buildTransactionMessage(byte type, ActiveObject object, long dbSessionId) {
		return new PiDBMessage(type, ProfileUtil.calculateStartTime(object.startTime), 
				ProfileUtil.calculateProfileDBCpuTime(object.startCpu), dbSessionId);
	}
	
	/**
	 * Rolls back uncommitted data and restores auto-commit, if configured to do so.
	 */
	public void rollbackUncommitedClose(Connection conn) {
		if (!StrictAssociateConfigValueValidation.isRollbackUncommitedClose() || conn == null)
			return;

		try {
			conn.rollback();
		} catch (Exception ex) {
			Logger.info("B010",ex);
		}

		try {
			conn.setAutoCommit(true);
		} catch (Exception ex) {
			Logger.info("B010",ex);
		}
	}

	/**
	 * Raises error record and profile data when attempting to close a connection while there is an uncommited transaction. <br/>
	 * Uses the leakCheck object to capture the related connection creation trace.
	 */
	public void rollbackUncommitedError(Object leakCheck, CommitChecker commitChecker, long dbSessionId) {
		if (StrictAssociateConfigValueValidation.isIgnoreRollbackUncommitedError())
			return;

		ActiveObject object = meter.get();
		if (object == null) return;
		
		ProfileSQL.addProfile((byte) 7, null, dbSessionId);

		StringBuilder s = new StringBuilder();
		s.append("\nCONNECTION ")
			.append((dbSessionId == 0) ? "" : "(SessionId : " + dbSessionId + ")")
			.append(" created ");

		if (leakCheck instanceof LeakCheckObject) {
			s.append("\n");
			s.append(ThreadStack.toString(((LeakCheckObject)leakCheck).stack));
		}

		s.append("\nLAST EXECUTED SQL: ").append(commitChecker.getSql());
		s.append("\n\nCONNECTION closed:\n");
		s.append("JDBC Transaction NOT Commit/Rollback");

		ActiveObjectErrorRaiser.addProfileError(object, s.toString(), (short) 1016);
	}

	/**
	 * Perform a connection.close() call if configured to do so. <br/>
	 * @return true if the connection was closed, false if closing was not configured or failed
	 */
	public boolean autoConnectionClose(Connection conn) {
		if (!StrictAssociateConfigValueValidation.autoCloseForConnection() || conn == null)
			return false;

		try {
			conn.close();
		} catch (Exception ex) {
			Logger.info("B010",ex);
			return false;
		}
		return true;
	}

	 /**
	  * Raises an error record for a connection that was not closed, then closes its leak-check object.
	  * @param leakCheck Has tracking information about the creation time of this connection
	  */
	public void checkConnectionUnclosed(Object leakCheck) {
		if (!StrictAssociateConfigValueValidation.checkUnclosedConnection() 
				|| !(leakCheck instanceof LeakCheckObject)) return;

		LeakCheckObject leak = (LeakCheckObject) leakCheck;

		try {
			int errorMBKey2 = 0;
			
			if(ConfigCache.getBoolean("enable_connection_fullstack_trace")) {
				String exceptionStack = ThreadStack.toString(leak.stack);
				errorMBKey2 = HashUtil.hash(exceptionStack);
				AgentText.addError(errorMBKey2, exceptionStack);
			}
			
			ShortRecordSender.sendRecord((short) 1004, errorMBKey2, leak.txid,	leak.serviceHash);
			
			leak.close();
		} catch (Exception ex) {
			Logger.info("B010",ex);
		}
	}

  /**
   * Obtains a connection from the given data source.
   */
	public Connection getConnection(DataSource source, String configId) throws SQLException {
		return ConnectionTracer.getTracedConnection(source, configId);
	}

  /**
   * Obtains a connection from the given data source using the given credentials.
   */
	public Connection getConnection(DataSource source, String configId, String username, String password) throws SQLException {
		return ConnectionTracer.getTracedConnectionWithCredentials(source, username, password, configId);
	}
}
