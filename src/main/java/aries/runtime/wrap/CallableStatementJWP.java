/*
 * Wraps a JDBC CallableStatement so parameter binding, execution, closing and leak detection are
 * reported to ProfileSQL while the calls are forwarded to the driver statement. init must run
 * first: it stores the driver statement, SQL, connection, commit checker and connection object
 * that every later method uses. Parameter setters record each value into the shared _j5_jf_param_
 * holder and then bind it on the driver. Each execute variant brackets the driver call with
 * ProfileSQL.start and end and notifies the CommitChecker once it succeeds. Result sets from
 * queries, getResultSet and getObject are wrapped through WrapperFactory.
 */
package aries.runtime.wrap;

import aries.base.WrapperFactory;
import aries.base.log.Logger;
import aries.base.profile.ProfileSQL;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;
import aries.base.sql.ICallableStatementJWP;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public abstract class CallableStatementJWP
		implements ICallableStatementJWP {
	/**
	 * The driver statement that every JDBC call is delegated to; it is set only by init, so any
	 * other method called before init fails on a null reference.
	 */
	private CallableStatement statement = null;
	private Connection connection = null;
	public String sql = null;
	/**
	 * Holds the same driver statement as the private field, exposed publicly; init assigns both
	 * together.
	 */
	public Object inner = null;
	/**
	 * Holder passed to every ProfileSQL set, clear, prepare and start call, accumulating the bound
	 * parameters; no method in this class assigns it, it is only passed along.
	 */
	public Object _j5_jf_param_ = null; // 累计set
	/**
	 * Holder passed to ProfileSQL on open, close and during finalization for leak tracking; like
	 * the parameter holder, it is only read in this class.
	 */
	public Object _j5_jf_leak_ = null; // 泄漏判定

	protected CommitChecker commitChecker = null;

	/**
	 * Set true by close and read by finalize to decide whether an unclosed-statement check is
	 * needed; init resets it to false, so a reused instance starts open again.
	 */
	protected boolean closed = false;
	/**
	 * Supplies dbSessionId to every ProfileSQL.end call and is passed to WrapperFactory when
	 * wrapping result sets.
	 */
	protected transient ConnectionObject connectionObject = null;

	/**
	 * Fields are assigned before the ProfileSQL calls, so ProfileSQL receives a fully populated
	 * wrapper; prepare records the SQL against the parameter holder and stmtOpen registers the
	 * statement for leak tracking.
	 */
	public void init(CallableStatement statement, String sql,
			Connection connection, CommitChecker commitChecker,
			ConnectionObject connectionObject) {
		this.inner = statement;
		this.statement = statement;
		this.sql = sql;
		this.closed = false;
		this.connection = connection;
		this.commitChecker = commitChecker;
		this.connectionObject = connectionObject;

		ProfileSQL.prepare(this, _j5_jf_param_, sql);
		ProfileSQL.stmtOpen(this, _j5_jf_leak_);
	}

	/**
	 * Runs only for statements never closed through close: it logs an automatic close and runs the
	 * leak check; super.finalize sits in finally so it still runs if either ProfileSQL call
	 * throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			if (closed)
				return;
			// 添加close日志
			ProfileSQL.autoCallableStatementClose(this);
			// 检查泄漏
			ProfileSQL.checkCallableStatementUnclosed(_j5_jf_leak_);

		} finally {
			super.finalize();
		}
	}

	// 以JDBC显式操作为入口
	public void close() throws SQLException {
		// 关闭
		ProfileSQL.stmtClose(this, _j5_jf_leak_);
		// The flag is set before the driver close, so even if statement.close throws, finalize
		// will not report this statement as leaked.
		this.closed = true;

		statement.close();
	}

	/**
	 * A driver may return a ResultSet for an OUT parameter (for example a cursor); such a value is
	 * wrapped with this statement and connection object, while any other value, including null, is
	 * returned unchanged.
	 */
	public Object getObject(int parameterIndex) throws SQLException {
		Object oj = statement.getObject(parameterIndex);
		if (oj instanceof ResultSet)
			oj = WrapperFactory
					.wrap((ResultSet) oj, statement, connectionObject);
		return oj;
	}

	/**
	 * Same wrapping rule as the index form, looking the OUT parameter up by name.
	 */
	public Object getObject(String parameterName) throws SQLException {
		Object oj = statement.getObject(parameterName);
		if (oj instanceof ResultSet)
			oj = WrapperFactory
					.wrap((ResultSet) oj, statement, connectionObject);
		return oj;
	}

	/**
	 * Same wrapping rule, passing the caller's type map through to the driver unchanged.
	 */
	public Object getObject(int parameterIndex, Map map) throws SQLException {
		Object oj = statement.getObject(parameterIndex, map);
		if (oj instanceof ResultSet)
			oj = WrapperFactory
					.wrap((ResultSet) oj, statement, connectionObject);
		return oj;
	}

	/**
	 * Same wrapping rule for a named parameter with a type map.
	 */
	public Object getObject(String parameterName, Map map) throws SQLException {
		Object oj = statement.getObject(parameterName, map);
		if (oj instanceof ResultSet)
			oj = WrapperFactory
					.wrap((ResultSet) oj, statement, connectionObject);
		return oj;
	}

	// methods for setXXX
	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// Null is recorded as the profiled value; the SQL type is passed only to the driver.
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, null);
		statement.setNull(parameterIndex, sqlType);
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setByte(parameterIndex, x);
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setBoolean(parameterIndex, x);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setShort(parameterIndex, x);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setInt(parameterIndex, x);
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setFloat(parameterIndex, x);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setLong(parameterIndex, x);
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setDouble(parameterIndex, x);
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setBigDecimal(parameterIndex, x);
	}

	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setBlob(parameterIndex, x);
	}

	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setClob(parameterIndex, x);
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setDate(parameterIndex, x);
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setTime(parameterIndex, x);
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setString(parameterIndex, x);
	}

	/**
	 * Each index-based setter from here records the value first and then binds it, so the profiled
	 * parameters include the value even if the driver bind throws.
	 */
	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setObject(parameterIndex, x);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);
		statement.setObject(parameterIndex, x, targetSqlType);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws SQLException {
		// pre profile Before call
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, x);

		// The four-argument index form is bound by reflection rather than a direct call; any
		// lookup or invocation failure surfaces as an SQLException from invokeStatementMethod.
		invokeStatementMethod("JDK6-SQL ", "setObject",
				new Class[] { int.class, Object.class, int.class, int.class },
				new Object[] { parameterIndex, x, targetSqlType, scale });
	}

	@Override
	public void clearParameters() throws SQLException {
		// Clears the recorded parameters alongside the driver's, keeping the profiled parameter
		// set in step with what the driver holds.
		ProfileSQL.clear(statement, _j5_jf_param_);
		statement.clearParameters();
	}

	// from JDK6 JDBC4.0
	public void setNString(int parameterIndex, String value) throws SQLException {
		// The value is recorded before the reflective call, so it appears in the profile even when
		// the driver has no public setNString.
		ProfileSQL.set(statement, _j5_jf_param_, parameterIndex, value);

		invokeStatementMethod("JDK6-SQL ", "setNString",
				new Class[] { int.class, String.class }, new Object[] {
						parameterIndex, value });
	}

	public void setNString(String parameterName, String value)
			throws SQLException {
		// Named parameters are recorded under their name, using the same holder as index-based
		// ones.
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, value);

		invokeStatementMethod("JDK6-SQL ", "setNString", new Class[] {
				String.class, String.class }, new Object[] { parameterName,
				value });
	}

	// JDK6+反射反馈
	private Object invokeStatementMethod(String prefix, String fun,
			Class[] paramsType, Object[] params) throws SQLException {
		try {
			return statement.getClass().getMethod(fun, paramsType).invoke(
					statement, params);

		} catch (Throwable e) {
			throw toSqlException(prefix, fun, e);
		}
	}

	/**
	 * Despite its throws clause, this returns the exception so the caller can throw it. Every
	 * failure is logged first. An InvocationTargetException whose target is an SQLException yields
	 * the driver's own exception: a driver setNString throwing SQLException comes back as that
	 * same object. Anything else becomes a new SQLException carrying only e.toString(), for
	 * example the text of a NoSuchMethodException.
	 */
	private SQLException toSqlException(String ti, String fun, Throwable e) throws SQLException {

		Logger.info("B010", ti + fun + " : " + e.toString(), 300);

		if (e instanceof InvocationTargetException) {
			Throwable i = ((InvocationTargetException) e).getTargetException();
			if (i instanceof SQLException)
				return (SQLException) i;
		}
		return new SQLException(e.toString());
	}

	// 委托
	public void setURL(String parameterName, URL val) throws SQLException {
		// pre record statement
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, val);
		// Named-parameter setters from here record under the parameter name and then bind on the
		// driver, in the same order as the index-based setters.
		statement.setURL(parameterName, val);
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, null);
		statement.setNull(parameterName, sqlType);

	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setBoolean(parameterName, x);
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setByte(parameterName, x);
	}

	public void setShort(String parameterName, short x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setShort(parameterName, x);
	}

	public void setInt(String parameterName, int x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setInt(parameterName, x);
	}

	public void setLong(String parameterName, long x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setLong(parameterName, x);
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setFloat(parameterName, x);
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setDouble(parameterName, x);
	}

	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setBigDecimal(parameterName, x);
	}

	public void setString(String parameterName, String x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setString(parameterName, x);
	}

	public void setDate(String parameterName, Date x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setDate(parameterName, x);
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setTime(parameterName, x);
	}

	public void setTimestamp(String parameterName, Timestamp x)
			throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setTimestamp(parameterName, x);
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		statement.setObject(parameterName, x);
	}

	/**
	 * The named four-argument form calls the driver directly, unlike the index-based form, which
	 * goes through reflection.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType,
			int scale) throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		// pre call
		statement.setObject(parameterName, x, targetSqlType, scale);
	}

	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {
		ProfileSQL.set(statement, _j5_jf_param_, parameterName, x);
		// pre call
		statement.setObject(parameterName, x, targetSqlType);
	}
	

	/**
	 * ProfileSQL.start returns a tag that the finally block hands back to end, together with ex,
	 * which stays null on success. commitChecker.begin runs only after the driver call returns
	 * normally. It uses the sql field, so after execute("X") has replaced it, this parameterless
	 * execute reports "X" rather than the SQL passed to init.
	 */
	public boolean execute() throws SQLException {
		Object otag = ProfileSQL
				.start(this, (byte) 7, _j5_jf_param_);
		boolean retb = false;
		SQLException ex = null;
		try {
			retb = statement.execute();
			// Skipped when the driver throws, since control jumps to the catch block.
			commitChecker.begin(sql);
		} catch (SQLException e) {
			ex = e;
			throw e;
		} finally {
			// 统一用finally记录性能
			ProfileSQL.end(otag,
                    connectionObject.dbSessionId, ex);
		}

		return retb;
	}

	/**
	 * Overwrites the stored SQL before running, so ProfileSQL.end and later parameterless
	 * executions refer to this text. On failure with bad SQL, the driver throws, ex captures it,
	 * it is rethrown, and end records it; the commit checker is not told.
	 */
	public boolean execute(String sql) throws SQLException {
		Object otag = ProfileSQL.start(this, (byte) 3, sql);
		boolean retb = false;
		SQLException ex = null;

		this.sql = sql;
		try {
			// 赋值并调用
			retb = statement.execute(sql);
			commitChecker.begin(sql);
		} catch (SQLException e) {
			// 强抛，上层捕获
			ex = e;
			throw e;
		} finally {
			// 统一用finally记录性能
			ProfileSQL.end(otag,
                    connectionObject.dbSessionId, ex);
		}

		return retb;
	}

	/**
	 * Same start, execute, begin, end sequence as execute(String), forwarding the generated-keys
	 * flag to the driver.
	 */
	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		Object otag = ProfileSQL.start(this, (byte) 3, sql);
		boolean retb = false;
		SQLException ex = null;

		this.sql = sql;
		try {
			// 赋值并调用
			retb = statement.execute(sql, autoGeneratedKeys);
			commitChecker.begin(sql);
		} catch (SQLException e) {
			// 强抛，上层捕获
			ex = e;
			throw e;
		} finally {
			// 统一用finally记录性能
			ProfileSQL.end(otag,
                    connectionObject.dbSessionId, ex);
		}

		return retb;
	}

	/**
	 * Same sequence, asking the driver for generated keys by column index.
	 */
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		Object otag = ProfileSQL.start(this, (byte) 3, sql);
		boolean retb = false;
		SQLException ex = null;

		this.sql = sql;
		try {
			// 赋值并调用
			retb = statement.execute(sql, columnIndexes);
			commitChecker.begin(sql);
		} catch (SQLException e) {
			// 强抛，上层捕获
			ex = e;
			throw e;
		} finally {
			// 统一用finally记录性能
			ProfileSQL.end(otag,
                    connectionObject.dbSessionId, ex);
		}

		return retb;
	}

	/**
	 * Same sequence, asking the driver for generated keys by column name.
	 */
	public boolean execute(String sql, String[] columnNames)
			throws SQLException {
		Object otag = ProfileSQL.start(this, (byte) 3, sql);
		boolean retb = false;
		SQLException ex = null;

		this.sql = sql;
		try {
			// 赋值并调用
			retb = statement.execute(sql, columnNames);
			commitChecker.begin(sql);
		} catch (SQLException e) {
			// 强抛，上层捕获
			ex = e;
			throw e;
		} finally {
			// 统一用finally记录性能
			ProfileSQL.end(otag,
                    connectionObject.dbSessionId, ex);
		}

		return retb;
	}

	/**
	 * Code 5 tags the parameterized query. No commitChecker call is made for queries. The returned
	 * result set is a WrapperFactory wrapper, not the driver object, and end runs after wrapping,
	 * so a failure inside wrap is still bracketed by the profile record.
	 */
	public ResultSet executeQuery() throws SQLException {
		Object otag = ProfileSQL
				.start(this, (byte) 5, _j5_jf_param_);  // query type
		SQLException ex = null;
		try {
			ResultSet rs = statement.executeQuery();

			// 结果集包装新生成
			return WrapperFactory.wrap(rs, statement, connectionObject);

		} catch (SQLException e) {
			ex = e;
			throw e;
		} finally {
			ProfileSQL.end(otag,
					connectionObject.dbSessionId, ex);
		}

	}

	/**
	 * Like the parameterized query, but profiled with the given SQL text, which also replaces the
	 * stored sql.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		Object otag = ProfileSQL.start(this, (byte) 1, sql);
		SQLException ex = null;

		this.sql = sql;
		try {
			ResultSet rs = statement.executeQuery(sql);

			// 结果集包装新生成
			return WrapperFactory.wrap(rs, statement, connectionObject);

		} catch (SQLException e) {
			ex = e;
			throw e;
		} finally {
			ProfileSQL.end(otag,
					connectionObject.dbSessionId, ex);
		}

	}

	/**
	 * On success the update count is returned and commitChecker.begin gets the given SQL; on
	 * failure 0 is never returned because the exception propagates.
	 */
	public int executeUpdate(String sql) throws SQLException {
		Object otag = ProfileSQL.start(this, (byte) 2, sql);
		int retn = 0;
		SQLException ex = null;

		this.sql = sql;
		try {
			// 赋值并调用
			retn = statement.executeUpdate(sql);
			commitChecker.begin(sql);
		} catch (SQLException e) {
			ex = e;
			throw e;
		} finally {
			ProfileSQL.end(otag, connectionObject.dbSessionId, ex);
		}

		return retn;
	}

	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		Object otag = ProfileSQL.start(this, (byte) 2, sql);
		int retn = 0;
		SQLException ex = null;

		this.sql = sql;
		try {
			// 赋值并调用
			retn = statement.executeUpdate(sql, autoGeneratedKeys);
			commitChecker.begin(sql);
		} catch (SQLException e) {
			ex = e;
			throw e;
		} finally {
			ProfileSQL.end(otag, connectionObject.dbSessionId, ex);
		}

		return retn;
	}

	/**
	 * Both column-list overloads share one helper, passing null for the list kind they do not use.
	 */
	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		return executeUpdateWithColumns(sql, columnIndexes, null);
	}

	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException {
		return executeUpdateWithColumns(sql, null, columnNames);
	}

	/**
	 * The non-null array selects the driver overload, indexes being checked first.
	 */
	private int executeUpdateWithColumns(String sql, int[] columnIndexes,
			String[] columnNames) throws SQLException {
		Object otag = ProfileSQL.start(this, (byte) 2, sql);
		int retn = 0;
		SQLException ex = null;

		this.sql = sql;
		try {
			// 赋值并调用
			if (columnIndexes != null)
				retn = statement.executeUpdate(sql, columnIndexes);
			else if (columnNames != null)
				retn = statement.executeUpdate(sql, columnNames);
			commitChecker.begin(sql);
		} catch (SQLException e) {
			ex = e;
			throw e;
		} finally {
			ProfileSQL.end(otag, connectionObject.dbSessionId, ex);
		}

		return retn;
	}

	/**
	 * Unlike execute(), this calls commitChecker.begin without SQL, so the checker gets no
	 * statement text from this path.
	 */
	public int executeUpdate() throws SQLException {
		Object otag = ProfileSQL
				.start(this, (byte) 6, _j5_jf_param_);
		int retn = 0;
		SQLException ex = null;

		try {
			retn = statement.executeUpdate();
			// 检测，无法判定sql
			commitChecker.begin();
		} catch (SQLException e) {
			// 强抛，上层捕获
			ex = e;
			throw e;
		} finally {
			ProfileSQL.end(otag, connectionObject.dbSessionId, ex);
		}

		return retn;
	}

	/**
	 * The stored sql is replaced by each batch entry, so after several calls it holds the last
	 * one; the same text goes to ProfileSQL.setSql and to commitChecker.setSql, the latter only
	 * after the driver accepted it.
	 */
	public void addBatch(String sql) throws SQLException {
		// 赋值并调用
		this.sql = sql;
		ProfileSQL.setSql(this, _j5_jf_param_, sql);
		statement.addBatch(sql);
		// 批量设定
		commitChecker.setSql(sql);
	}

	/**
	 * As with the parameterless update, the checker is notified through begin() without SQL once
	 * the whole batch succeeds; any SQL registered by addBatch was already handed over through
	 * setSql.
	 */
	public int[] executeBatch() throws SQLException {
		Object otag = ProfileSQL
				.start(this, (byte) 4, _j5_jf_param_);
		int[] retns;
		SQLException ex = null;

		try {
			retns = statement.executeBatch();
			// 检测，无法判定sql
			commitChecker.begin();
		} catch (SQLException e) {
			// 强抛，上层捕获
			ex = e;
			throw e;
		} finally {
			ProfileSQL.end(otag, connectionObject.dbSessionId, ex);
		}
		return retns;
	}

	// methods for noparametized statement

	public ResultSet getResultSet() throws SQLException {
		ResultSet rs = statement.getResultSet();

		return WrapperFactory.wrap(rs, statement, connectionObject);
	}

	public int getMaxFieldSize() throws SQLException {
		return statement.getMaxFieldSize();
	}

	public void setMaxFieldSize(int max) throws SQLException {
		statement.setMaxFieldSize(max);
	}

	public int getMaxRows() throws SQLException {
		return statement.getMaxRows();
	}

	public void setMaxRows(int max) throws SQLException {
		statement.setMaxRows(max);
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		statement.setEscapeProcessing(enable);
	}

	public int getQueryTimeout() throws SQLException {
		return statement.getQueryTimeout();
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		statement.setQueryTimeout(seconds);
	}

	public void cancel() throws SQLException {
		statement.cancel();
	}

	public SQLWarning getWarnings() throws SQLException {
		return statement.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		statement.clearWarnings();
	}

	public void setCursorName(String name) throws SQLException {
		statement.setCursorName(name);
	}

	public int getUpdateCount() throws SQLException {
		return statement.getUpdateCount();
	}

	public boolean getMoreResults() throws SQLException {
		return statement.getMoreResults();
	}

	public void setFetchDirection(int direction) throws SQLException {
		statement.setFetchDirection(direction);
	}

	public int getFetchDirection() throws SQLException {
		return statement.getFetchDirection();
	}

	public void setFetchSize(int rows) throws SQLException {
		statement.setFetchSize(rows);
	}

	public int getFetchSize() throws SQLException {
		return statement.getFetchSize();
	}

	public int getResultSetConcurrency() throws SQLException {
		return statement.getResultSetConcurrency();
	}

	public int getResultSetType() throws SQLException {
		return statement.getResultSetType();
	}

	public void clearBatch() throws SQLException {
		statement.clearBatch();
	}

	/**
	 * Hands the driver statement and the connection given to init to WrapperFactory, which decides
	 * what connection is returned.
	 */
	public Connection getConnection() throws SQLException {
		return WrapperFactory.getParentConnection(statement, connection);
	}

	public boolean getMoreResults(int current) throws SQLException {
		return statement.getMoreResults(current);
	}

	/**
	 * Returns the driver's result set directly, without the WrapperFactory wrapping used by the
	 * query methods.
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		return statement.getGeneratedKeys();
	}

	public int getResultSetHoldability() throws SQLException {
		return statement.getResultSetHoldability();
	}

	// from PreparedStatement for parametrized statement
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		statement.setBytes(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		statement.setTimestamp(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		statement.setAsciiStream(parameterIndex, x, length);
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		statement.setUnicodeStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		statement.setBinaryStream(parameterIndex, x, length);
	}

	/**
	 * Adds the current parameter set to the driver batch without telling ProfileSQL or the commit
	 * checker; executeBatch later reports the batch as a whole.
	 */
	public void addBatch() throws SQLException {
		statement.addBatch();
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		statement.setCharacterStream(parameterIndex, reader, length);
	}

	public void setRef(int i, Ref x) throws SQLException {
		statement.setRef(i, x);
	}

	public void setArray(int i, Array x) throws SQLException {
		statement.setArray(i, x);
	}

	/**
	 * Metadata comes straight from the driver; no wrapping or profiling is involved.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return statement.getMetaData();
	}

	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		statement.setDate(parameterIndex, x, cal);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		statement.setTime(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		statement.setTimestamp(parameterIndex, x, cal);
	}

	/**
	 * Unlike setNull(int, int), this form with a type name records nothing in ProfileSQL.
	 */
	public void setNull(int paramIndex, int sqlType, String typeName)
			throws SQLException {
		statement.setNull(paramIndex, sqlType, typeName);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		statement.setURL(parameterIndex, x);
	}

	/**
	 * Parameter metadata is also returned straight from the driver.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return statement.getParameterMetaData();
	}
}
