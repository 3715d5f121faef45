/*
 * Static facade for the JDBC hooks: each method reads the installed IWrapperFactory once and
 * delegates to it. When none is installed, every wrap, unwrap and getter returns the object it was
 * given, and open returns null. So until set runs, hooked JDBC calls pass through untouched.
 */
package aries.base;

import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Static entry of the JDBC wrappers; the runtime module sets the factory. Without one
 * every object is returned as it is.
 */
public class WrapperFactory {
	/**
	 * Volatile, so a factory installed by one thread is seen by hook calls running on other
	 * threads.
	 */
	private static volatile IWrapperFactory factory;

	/**
	 * Passing null uninstalls the factory; later calls pass their objects through again.
	 */
	public static void set(IWrapperFactory f) {
		factory = f;
	}

	/** getConnection start (GET_CONNECTION): (first String argument or null, null) */
	public static Object open(String name, String url) {
		// Copied into a local so the null check and the call use the same factory even if set runs
		// in between.
		IWrapperFactory f = factory;
		return f == null ? null : f.open(name, url);
	}

	/** getConnection end (GET_CONNECTION): the connection of a woven getConnection comes from a pool */
	public static Connection wrap(Connection con, Object stat, Throwable t) {
		IWrapperFactory f = factory;
		// The pooling flag is always true on this path.
		return f == null ? con : f.wrap(con, true, stat, t);
	}

	/** CLOSE_CONNECTION */
	public static Connection unwrap(Connection conn) {
		IWrapperFactory f = factory;
		return f == null ? conn : f.unwrap(conn);
	}

	/**
	 * Unlike wrap(Connection, Object, Throwable), the caller chooses pooling and the name.
	 */
	public static Connection getConnection(Connection con, boolean pooling, String name) {
		IWrapperFactory f = factory;
		return f == null ? con : f.getConnection(con, pooling, name);
	}

	public static Connection getParentConnection(Object o, Connection con) {
		IWrapperFactory f = factory;
		return f == null ? con : f.getParentConnection(o, con);
	}

	public static Statement getParentStatement(Object o, Statement st) {
		IWrapperFactory f = factory;
		return f == null ? st : f.getParentStatement(o, st);
	}

	public static Statement wrap(Statement st, Connection con, CommitChecker cc, ConnectionObject conObj) {
		IWrapperFactory f = factory;
		return f == null ? st : f.wrap(st, con, cc, conObj);
	}

	public static PreparedStatement wrap(PreparedStatement ps, String sql, Connection con, CommitChecker cc, ConnectionObject conObj) {
		IWrapperFactory f = factory;
		return f == null ? ps : f.wrap(ps, sql, con, cc, conObj);
	}

	public static CallableStatement wrap(CallableStatement cs, String sql, Connection con, CommitChecker cc, ConnectionObject conObj) {
		IWrapperFactory f = factory;
		return f == null ? cs : f.wrap(cs, sql, con, cc, conObj);
	}

	public static ResultSet wrap(ResultSet rs, Statement st, ConnectionObject conObj) {
		IWrapperFactory f = factory;
		return f == null ? rs : f.wrap(rs, st, conObj);
	}
}
