/*
 * Callback contract for JDBC connection events: opening and closing, auto-commit, commit and
 * rollback by session id, and checks for leaks or uncommitted work.
 */
package aries.base.profile;

import aries.base.sql.CommitChecker;
import java.sql.Connection;

public interface IProfileSQLConnection {
	void connectionOpen(Object connection, Object leakCheck, Object message);
	void connectionClose(Object connection, String errTxt, Object leakCheck);
	/**
	 * checkBefore and autoConnectionClose return booleans, so an implementation decides these
	 * results rather than only observing them.
	 */
	boolean checkBefore(byte xtype, Object leakCheck, CommitChecker commitChecker);
	void setAutoCommit(boolean autoCommit);
	void commit(long dbSessionId);
	void rollback(long dbSessionId);
	void rollbackUncommitedClose(Connection conn);
	void rollbackUncommitedError(Object leakCheck, CommitChecker commitChecker, long dbSessionId);
	boolean autoConnectionClose(Connection conn);
	void checkConnectionUnclosed(Object leakCheck);
}
