/*
 * Plain wrapper of a JDBC connection. The constructor hands the wrapped connection and its pooling
 * flag, name and message to ConnectionJWP.init. The methods below forward straight to
 * getOriginalConnection() with no tracing of their own, return what that call gives without
 * wrapping it, and let its exceptions pass through unchanged.
 */
package aries.runtime.tracer.sql;

import aries.lang.profile.PiDBMessage;
import aries.runtime.wrap.ConnectionJWP;

import java.sql.SQLException;

/**
 * The plain (non-vendor) connection wrapper: the tracing of ConnectionJWP, and the JDBC 4
 * methods that the template leaves to the vendor class passed straight through.
 */
public class Connection extends ConnectionJWP {

	public Connection(java.sql.Connection connection, boolean pooling, String name, PiDBMessage message) {
		init(connection, pooling, name, message);
	}

	public java.sql.Clob createClob() throws SQLException {
		return getOriginalConnection().createClob();
	}

	public java.sql.Blob createBlob() throws SQLException {
		return getOriginalConnection().createBlob();
	}

	public java.sql.NClob createNClob() throws SQLException {
		return getOriginalConnection().createNClob();
	}

	public java.sql.SQLXML createSQLXML() throws SQLException {
		return getOriginalConnection().createSQLXML();
	}

	public boolean isValid(int arg0) throws SQLException {
		// The time-out in seconds, as JDBC defines it for isValid, is passed through unchanged.
		return getOriginalConnection().isValid(arg0);
	}

	public void setClientInfo(String arg0, String arg1) throws java.sql.SQLClientInfoException {
		getOriginalConnection().setClientInfo(arg0, arg1);
	}

	public void setClientInfo(java.util.Properties arg0) throws java.sql.SQLClientInfoException {
		getOriginalConnection().setClientInfo(arg0);
	}

	public String getClientInfo(String arg0) throws SQLException {
		return getOriginalConnection().getClientInfo(arg0);
	}

	public java.util.Properties getClientInfo() throws SQLException {
		return getOriginalConnection().getClientInfo();
	}

	public java.sql.Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
		return getOriginalConnection().createArrayOf(arg0, arg1);
	}

	public java.sql.Struct createStruct(String arg0, Object[] arg1) throws SQLException {
		return getOriginalConnection().createStruct(arg0, arg1);
	}

	public void setSchema(String arg0) throws SQLException {
		// Schema changes go straight to the driver, so nothing in this class records them.
		getOriginalConnection().setSchema(arg0);
	}

	public String getSchema() throws SQLException {
		return getOriginalConnection().getSchema();
	}

	public void abort(java.util.concurrent.Executor arg0) throws SQLException {
		getOriginalConnection().abort(arg0);
	}

	public void setNetworkTimeout(java.util.concurrent.Executor arg0, int arg1) throws SQLException {
		getOriginalConnection().setNetworkTimeout(arg0, arg1);
	}

	public int getNetworkTimeout() throws SQLException {
		return getOriginalConnection().getNetworkTimeout();
	}

	public <T> T unwrap(Class<T> arg0) throws SQLException {
		// unwrap and isWrapperFor are answered by the wrapped connection alone, so the answers
		// concern the driver's object and its own wrappers, not this class.
		return getOriginalConnection().unwrap(arg0);
	}

	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return getOriginalConnection().isWrapperFor(arg0);
	}
}
