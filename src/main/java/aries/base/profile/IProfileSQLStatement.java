/*
 * Callback contract for statement and result-set events: start and end around execution, prepare,
 * opening and closing of statements and result sets, leak tracking, automatic closing, and profile
 * records tagged with a session id.
 */
package aries.base.profile;

import aries.base.sql.LeakCheckObject;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public interface IProfileSQLStatement {
	void setSql(Object ps, Object psSelf, String addBatch);
	void setKind(byte kind);
	Object start(Object ps, byte kind, Object psSelf);
	/**
	 * The two start overloads differ only in the type of the third parameter. A null third
	 * argument selects this String overload, because String is more specific than Object.
	 */
	Object start(Object ps, byte kind, String sqlUnused);
	void end(Object ps, Throwable error);
	void end(Object ps, long dbSessionId, Throwable error);
	void prepare(Object ps, Object psSelf, String sql);
	void prepare(Object ps, Object psSelf, Object rs, String method);
	void rsOpen(Object ps, Object oRs);
	void rsClose(Object ps, Object rs);
	/**
	 * Takes a boolean and returns one, so the returned value, not rv, is what the caller receives.
	 */
	boolean rsNext(boolean rv, Object ps, Object rs);
	void stmtOpen(Object ps, Object psSelf);
	void stmtClose(Object ps, Object psSelf);
	void addLeak(LeakCheckObject obj);
	/**
	 * Each auto...Close method takes the concrete JDBC type, so overload resolution is not needed
	 * to pick the right one.
	 */
	boolean autoStatementClose(Statement ps);
	boolean autoPreparedStatementClose(PreparedStatement ps);
	boolean autoCallableStatementClose(CallableStatement ps);
	boolean autoResultSetClose(ResultSet rs);
	void checkStatementUnclosed(Object statement);
	void checkPreparedStatementUnclosed(Object preparedStatement);
	void checkCallableStatementUnclosed(Object callableStatement);
	void checkResultSetUnclosed(Object resultSet);
	void addProfile(byte profileType, Object psSelf, long dbSessionId);
	/**
	 * As with start, a null info argument resolves to this String overload rather than the Object
	 * one.
	 */
	void addProfile(byte profileType, String info, long dbSessionId);
}
