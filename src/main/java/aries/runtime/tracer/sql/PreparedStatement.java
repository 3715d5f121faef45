/*
 * Wraps a driver PreparedStatement and forwards every JDBC call to innerStatement while reporting
 * to ProfileSQL. The constructor registers the SQL text, many setters record the bound value
 * before forwarding, and execute, executeQuery, executeUpdate and executeBatch bracket the driver
 * call with ProfileSQL.start and end, passing the connection's dbSessionId and any SQLException.
 * After a successful execute, update or batch the commitChecker is told a change began, and query
 * results come back wrapped by WrapperFactory. JDBC 4 overloads taking streams, readers or long
 * lengths are called by name through reflection, and finalize reports statements collected while
 * still open.
 */
package aries.runtime.tracer.sql;

import aries.base.WrapperFactory;
import aries.base.profile.ProfileSQL;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatement extends Statement implements java.sql.PreparedStatement {
	/**
	 * Holds the same driver object as innerStatement, but typed as Object and public.
	 */
	public Object inner;
	/**
	 * This class never assigns it; it is handed as-is to every ProfileSQL call.
	 */
	public Object _j5_jf_param_;

	/**
	 * The typed driver statement that every call in this class delegates to.
	 */
	private java.sql.PreparedStatement innerStatement;

	public PreparedStatement(java.sql.PreparedStatement innerStatement, String sql, java.sql.Connection connection,
			CommitChecker commitChecker, ConnectionObject connectionObject) {
		// The superclass gets the same driver statement; the inherited sql, closed and
		// commitChecker fields are then set here, before ProfileSQL.prepare sees this object.
		super(innerStatement, connection, commitChecker, connectionObject);
		this.sql = sql;
		this.inner = innerStatement;
		this.innerStatement = innerStatement;
		this.closed = false;
		this.commitChecker = commitChecker;

		ProfileSQL.prepare(this, _j5_jf_param_, sql);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (this.closed == false) {
				ProfileSQL.autoPreparedStatementClose(this);
				ProfileSQL.checkPreparedStatementUnclosed(this._j5_jf_leak_);
			}
		} finally {
			super.finalize();
		}
	}

	public void setNull(int index, int sqlType) throws SQLException {
		// The value is recorded before the driver call, so it is recorded even when the driver
		// rejects it; the other typed setters down to setObject follow the same order.
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, null);
		innerStatement.setNull(index, sqlType);
	}

	public void setByte(int index, byte value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setByte(index, value);
	}

	public void setBoolean(int index, boolean value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setBoolean(index, value);
	}

	public void setShort(int index, short value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setShort(index, value);
	}

	public void setInt(int index, int value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setInt(index, value);
	}

	public void setFloat(int index, float value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setFloat(index, value);
	}

	public void setLong(int index, long value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setLong(index, value);
	}

	public void setDouble(int index, double value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setDouble(index, value);
	}

	public void setBigDecimal(int index, BigDecimal value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setBigDecimal(index, value);
	}

	public void setBlob(int index, Blob value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setBlob(index, value);
	}

	public void setClob(int index, Clob value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setClob(index, value);
	}

	public void setString(int index, String value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setString(index, value);
	}

	public void setDate(int index, Date value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setDate(index, value);
	}

	public void setTime(int index, Time value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setTime(index, value);
	}

	public void setObject(int index, Object value) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setObject(index, value);
	}

	public void clearParameters() throws SQLException {
		// Recorded values are cleared first, then the driver's parameters.
		ProfileSQL.clear(innerStatement, _j5_jf_param_);
		innerStatement.clearParameters();
	}

	public boolean execute() throws SQLException {
		// Each execute path passes ProfileSQL.start its own kind code (7 here, 5, 6 and 8 in the
		// others). Only this path hands the SQL text to commitChecker.begin.
		Object active = ProfileSQL.start(this, (byte) 7, _j5_jf_param_);

		SQLException nextException = null;
		boolean ret = false;

		try {
			ret = innerStatement.execute();
			// Reached only when the driver call returned, so a failed statement does not mark a
			// change as begun.
			commitChecker.begin(sql);
			return ret;
		} catch (SQLException ex) {
			nextException = ex;
			throw ex;
		} finally {
			// Runs on every exit; a SQLException is passed on and then rethrown, while any other
			// throwable reaches end with null.
			ProfileSQL.end(active, connectionObject.dbSessionId, nextException);
		}
	}

	public java.sql.ResultSet executeQuery() throws SQLException {
		Object activeService = ProfileSQL.start(this, (byte) 5, _j5_jf_param_);

		SQLException nextException = null;
		java.sql.ResultSet rs = null;

		try {
			rs = innerStatement.executeQuery();
			// The result set is wrapped with the driver statement and connection object; a query
			// does not call commitChecker.
			return WrapperFactory.wrap(rs, innerStatement, connectionObject);
		} catch (SQLException ex) {
			nextException = ex;
			throw ex;
		} finally {
			ProfileSQL.end(activeService, connectionObject.dbSessionId, nextException);
		}
	}

	public int executeUpdate() throws SQLException {
		// Same bracket as execute, but commitChecker.begin is called without the SQL text.
		Object activeService = ProfileSQL.start(this, (byte) 6, _j5_jf_param_);

		SQLException nextException = null;
		int retval = 0;
		try {
			retval = innerStatement.executeUpdate();
			commitChecker.begin();
			return retval;
		} catch (SQLException ex) {
			nextException = ex;
			throw ex;
		} finally {
			ProfileSQL.end(activeService, connectionObject.dbSessionId, nextException);
		}
	}

	/**
	 * Only forwards; the values in the batch were recorded by the setters called before it.
	 */
	public void addBatch() throws SQLException {
		innerStatement.addBatch();
	}

	// ------------------------------------------------------------
	public void setBytes(int index, byte[] value) throws SQLException {
		// From here to getParameterMetaData each call forwards without recording anything, except
		// setObject with an sqlType, which records the value first.
		innerStatement.setBytes(index, value);
	}

	public void setTimestamp(int index, Timestamp value) throws SQLException {
		innerStatement.setTimestamp(index, value);
	}

	public void setAsciiStream(int index, InputStream value, int length) throws SQLException {
		innerStatement.setAsciiStream(index, value, length);
	}

	public void setUnicodeStream(int index, InputStream value, int length) throws SQLException {
		innerStatement.setUnicodeStream(index, value, length);
	}

	public void setBinaryStream(int index, InputStream value, int length) throws SQLException {
		innerStatement.setBinaryStream(index, value, length);
	}

	public void setObject(int index, Object value, int sqlType) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		innerStatement.setObject(index, value, sqlType);
	}

	public void setCharacterStream(int index, java.io.Reader value, int length) throws SQLException {
		innerStatement.setCharacterStream(index, value, length);
	}

	public void setRef(int index, Ref value) throws SQLException {
		innerStatement.setRef(index, value);
	}

	public void setArray(int index, Array value) throws SQLException {
		innerStatement.setArray(index, value);
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return innerStatement.getMetaData();
	}

	public void setDate(int index, Date value, Calendar cal) throws SQLException {
		innerStatement.setDate(index, value, cal);
	}

	public void setTime(int index, Time value, Calendar cal) throws SQLException {
		innerStatement.setTime(index, value, cal);
	}

	public void setTimestamp(int index, Timestamp value, Calendar cal) throws SQLException {
		innerStatement.setTimestamp(index, value, cal);
	}

	public void setNull(int index, int sqlType, String typeName) throws SQLException {
		innerStatement.setNull(index, sqlType, typeName);
	}

	public void setURL(int index, URL url) throws SQLException {
		innerStatement.setURL(index, url);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return innerStatement.getParameterMetaData();
	}

	@Override
	public int[] executeBatch() throws java.sql.SQLException {
		// Bracketed like executeUpdate; the per-statement row counts are returned as the driver
		// gives them.
		Object activeService = ProfileSQL.start(this, (byte) 8, _j5_jf_param_);

		SQLException nextException = null;
		int[] affectedRowCounts = null;
		try {
			affectedRowCounts = innerStatement.executeBatch();
			commitChecker.begin();
			return affectedRowCounts;
		} catch (SQLException ex) {
			nextException = ex;
			throw ex;
		} finally {
			ProfileSQL.end(activeService, connectionObject.dbSessionId, nextException);
		}
	}

	@Override
	public String toString() {
		// Prints as the driver statement, or as this class name when there is none.
		return (this.innerStatement == null) ? this.getClass().getName() : this.innerStatement.toString();
	}

	// ========================================
	// replace to reflection mechanism & define every java spec

	// 4.0
	public void setObject(int index, Object value, int sqlType, int scale) throws SQLException {
		// Records the value, then calls the driver's four-argument setObject by reflection.
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		invokeInner("JDK6-SQL ", "setObject",
				new Class<?>[] { int.class, Object.class, int.class, int.class },
				new Object[] { index, value, sqlType, scale });
	}

	/**
	 * This and the overloads below look up the driver's method by exact parameter types on its
	 * runtime class; the int and long arguments are boxed and unboxed again by reflection.
	 */
	public void setAsciiStream(int index, InputStream value) throws SQLException {
		invokeInner("JDK6-SQL ", "setAsciiStream",
				new Class<?>[] { int.class, InputStream.class },
				new Object[] { index, value });
	}

	public void setAsciiStream(int index, InputStream value, long length) throws SQLException {
		invokeInner("JDK6-SQL ", "setAsciiStream",
				new Class<?>[] { int.class, InputStream.class, long.class },
				new Object[] { index, value, length });
	}

	public void setBinaryStream(int index, InputStream value) throws SQLException {
		invokeInner("JDK6-SQL ", "setBinaryStream",
				new Class<?>[] { int.class, InputStream.class },
				new Object[] { index, value });
	}

	public void setBinaryStream(int index, InputStream value, long length) throws SQLException {
		invokeInner("JDK6-SQL ", "setBinaryStream",
				new Class<?>[] { int.class, InputStream.class, long.class },
				new Object[] { index, value, length });
	}

	public void setBlob(int index, InputStream value) throws SQLException {
		invokeInner("JDK6-SQL ", "setBlob",
				new Class<?>[] { int.class, InputStream.class },
				new Object[] { index, value });
	}

	public void setBlob(int index, InputStream value, long length) throws SQLException {
		invokeInner("JDK6-SQL ", "setBlob",
				new Class<?>[] { int.class, InputStream.class, long.class },
				new Object[] { index, value, length });
	}

	public void setCharacterStream(int index, Reader value) throws SQLException {
		invokeInner("JDK6-SQL ", "setCharacterStream",
				new Class<?>[] { int.class, Reader.class },
				new Object[] { index, value });
	}

	public void setCharacterStream(int index, Reader value, long length) throws SQLException {
		invokeInner("JDK6-SQL ", "setCharacterStream",
				new Class<?>[] { int.class, Reader.class, long.class },
				new Object[] { index, value, length });
	}

	public void setClob(int index, Reader value) throws SQLException {
		invokeInner("JDK6-SQL ", "setClob",
				new Class<?>[] { int.class, Reader.class },
				new Object[] { index, value });
	}

	public void setClob(int index, Reader value, long length) throws SQLException {
		invokeInner("JDK6-SQL ", "setClob",
				new Class<?>[] { int.class, Reader.class, long.class },
				new Object[] { index, value, length });
	}

	public void setNCharacterStream(int index, Reader value) throws SQLException {
		invokeInner("JDK6-SQL ", "setNCharacterStream",
				new Class<?>[] { int.class, Reader.class },
				new Object[] { index, value });
	}

	public void setNCharacterStream(int index, Reader value, long length) throws SQLException {
		invokeInner("JDK6-SQL ", "setNCharacterStream",
				new Class<?>[] { int.class, Reader.class, long.class },
				new Object[] { index, value, length });
	}

	public void setNClob(int index, Reader value) throws SQLException {
		invokeInner("JDK6-SQL ", "setNClob",
				new Class<?>[] { int.class, Reader.class },
				new Object[] { index, value });
	}

	public void setNClob(int index, Reader value, long length) throws SQLException {
		invokeInner("JDK6-SQL ", "setNClob",
				new Class<?>[] { int.class, Reader.class, long.class },
				new Object[] { index, value, length });
	}

	public void setNString(int index, String value) throws SQLException {
		// Unlike the other reflective setters, this one records the value before forwarding.
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, value);
		invokeInner("JDK6-SQL ", "setNString",
				new Class<?>[] { int.class, String.class },
				new Object[] { index, value });
	}

	/**
	 * getMethod finds a public method on the driver's class. A missing method, an access error, or
	 * an exception thrown inside the driver goes through the inherited throwable helper together
	 * with the label and method name, and whatever it returns is thrown.
	 */
	private Object invokeInner(String exTypeNam, String methodName, Class<?>[] argClss, Object[] argVls) throws SQLException {
		try {
			return innerStatement.getClass().getMethod(methodName, argClss).invoke(innerStatement, argVls);
		} catch (Throwable ex) {
			throw throwable(exTypeNam, methodName, ex);
		}
	}

	// JDBC 4 methods that use the java.sql types of Java 6
	public void setRowId(int index, java.sql.RowId x) throws SQLException {
		// These JDBC 4 setters call the driver directly and record the value first.
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, x);
		innerStatement.setRowId(index, x);
	}

	public void setNClob(int index, java.sql.NClob x) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, x);
		innerStatement.setNClob(index, x);
	}

	public void setSQLXML(int index, java.sql.SQLXML x) throws SQLException {
		ProfileSQL.set(innerStatement, _j5_jf_param_, index, x);
		innerStatement.setSQLXML(index, x);
	}
}
