/*
 * Declares wrap overloads for Connection, Statement, PreparedStatement, CallableStatement and
 * ResultSet, each returning the type it takes. The statement forms also take the owning
 * Connection, a CommitChecker and a ConnectionObject, and the prepared and callable forms the SQL
 * text.
 */
package aries.base;

import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public interface IWrapperFactory {
	Object open(String name, String url);
	Connection wrap(Connection con, boolean pooling, Object stat, Throwable t);
	Connection unwrap(Connection conn);
	Connection getConnection(Connection con, boolean pooling, String name);
	Connection getParentConnection(Object o, Connection con);
	Statement getParentStatement(Object o, Statement st);
	Statement wrap(Statement st, Connection con, CommitChecker cc, ConnectionObject conObj);
	PreparedStatement wrap(PreparedStatement ps, String sql, Connection con, CommitChecker cc, ConnectionObject conObj);
	CallableStatement wrap(CallableStatement cs, String sql, Connection con, CommitChecker cc, ConnectionObject conObj);
	ResultSet wrap(ResultSet rs, Statement st, ConnectionObject conObj);
}
