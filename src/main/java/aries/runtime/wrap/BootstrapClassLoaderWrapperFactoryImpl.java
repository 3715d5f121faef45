/*
 * Supplies the JDBC wrapping for a factory built on ASMBootstrapWrapperBuilder. Each wrap first
 * tries a generated vendor wrapper: the matching JWP template merged with the driver object's
 * class, built once per driver class and cached in wrapperClass, then created with newInstance and
 * given its delegate through init. If vendor wrapping for that type is off or any step fails, it
 * falls back to the aries.runtime.tracer.sql wrapper when that kind of tracing is enabled, and
 * otherwise returns the original object. Connections follow the same idea through
 * createWrapperOrNull, gated by enable_wrapper_connection.
 */
package aries.runtime.wrap;

import aries.base.IWrapperFactory;
import aries.base.bci.ASMBootstrapWrapperBuilder;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;
import aries.base.sql.ICallableStatementJWP;
import aries.base.sql.IConnectionJWP;
import aries.base.sql.IPreparedStatementJWP;
import aries.base.sql.IResultSetJWP;
import aries.base.sql.IStatementJWP;
import aries.lang.profile.PiDBMessage;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.runtime.tracer.ActiveObject;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class BootstrapClassLoaderWrapperFactoryImpl extends AbstractWrapperFactory implements IWrapperFactory {
	/**
	 * Synchronized on the factory, so only one thread builds a given class. The cache key is the
	 * driver class name only; the template name matters only for the first build.
	 */
	private synchronized Class loadWrapperClass(String wrapperClassName, Object o) throws ClassNotFoundException, IOException {
		String targetClassName = o.getClass().getName();
		Class cl = (Class) wrapperClass.get(targetClassName);
		if (cl != null)
			return cl;

		cl = (Class) wrapperClass.get(targetClassName);
		if (cl != null) {
			return cl;
		}

		// The template bytes are read as a classpath resource through this class, using the
		// template's fully qualified name.
		byte[] wrapperCode = AbstractWrapperFactory.getClassByteCode(BootstrapClassLoaderWrapperFactoryImpl.class,
				wrapperClassName);
		cl = buildWrapperClass(o, wrapperCode);
		// A failed build becomes ClassNotFoundException, which each wrap method catches before
		// falling back.
		if (cl == null) {
			throw new ClassNotFoundException("fail to build " + targetClassName);
		}
		// The map also gets its own lock because it is the field shared through the base class.
		synchronized (wrapperClass) {
			wrapperClass.put(targetClassName, cl);
		}
		Logger.info("I025", "Bootstrap ClassLoader Vendor Wrapper " + targetClassName);
		return cl;
	}

	/**
	 * The generated class name is the driver's dotted class name plus "JWP". Any Throwable is
	 * logged and turned into null.
	 */
	private Class buildWrapperClass(Object obj, byte[] wrapperCode) {
		try {
			return ASMBootstrapWrapperBuilder
					.getWrapper(obj.getClass().getName() + "JWP", wrapperCode, obj);
		} catch (Throwable t) {
			Logger.info("I001", t);
		}
		return null;
	}

	/**
	 * A null original makes loadWrapperClass throw on getClass(); that is caught and logged, and
	 * null is returned because the tracer fallback needs a non-null original.
	 */
	@Override
	public Statement wrap(Statement original, Connection con, CommitChecker cc, ConnectionObject conObj) {
		// On failure of the vendor wrapper, fall back to the tracer wrapper
		if (StrictAssociateConfigValueValidation.isVendorWrapperStatement()) {
			try {
				Class cl = loadWrapperClass(StatementJWP.class.getName(), original);
				if (cl != null) {
					// newInstance needs an accessible no-arg constructor in the generated class;
					// the driver object is attached afterwards by init.
					IStatementJWP st = (IStatementJWP) cl.newInstance();
					st.init(original, con, cc, conObj);
					return st;
				}
			} catch (Throwable n) {
				Logger.info("B014", "BootstrapClassLoaderWrapperFactoryImpl.wrap(Statement, Connection, CommitChecker) = "
						+ (original == null ? "null" : original.getClass().getName()));
				Logger.debug("B014", n);
			}
		}

		if (original != null && StrictAssociateConfigValueValidation.isTraceForStatement()) {
			return new aries.runtime.tracer.sql.Statement(original, con, cc, conObj);
		}
		return original;
	}

	@Override
	public PreparedStatement wrap(PreparedStatement ps, String sql, Connection con, CommitChecker cc, ConnectionObject conObj) {
		// The prepared and callable paths both set status code 53 on the active service before any
		// wrapping is attempted.
		ActiveObject ao = ACTIVE_OBJECT_METER.get();
		if (ao != null)
			ao.activeServiceStatusCode = 53;

		if (StrictAssociateConfigValueValidation.isVendorWrapperPreparedStatement()) {
			try {
				Class cl = loadWrapperClass(PreparedStatementJWP.class.getName(), ps);
				if (cl != null) {
					IPreparedStatementJWP st = (IPreparedStatementJWP) cl.newInstance();
					st.init(ps, sql, con, cc, conObj);
					return st;
				}
			} catch (Throwable n) {
				Logger.info("B015",
						"BootstrapClassLoaderWrapperFactoryImpl.wrap(PreparedStatement, String, Connection, CommitChecker) = "
								+ (ps == null ? "null" : ps.getClass().getName()));
				Logger.debug("B015", n);
			}
		}

		if (ps != null && StrictAssociateConfigValueValidation.isTraceForPreparedStatement()) {
			return new aries.runtime.tracer.sql.PreparedStatement(ps, sql, con, cc, conObj);
		}
		return ps;
	}

	@Override
	public CallableStatement wrap(CallableStatement cs, String sql, Connection con, CommitChecker cc, ConnectionObject conObj) {
		ActiveObject ao = ACTIVE_OBJECT_METER.get();
		if (ao != null)
			ao.activeServiceStatusCode = 53;

		if (StrictAssociateConfigValueValidation.isVendorWrapperCallableStatement()) {
			try {
				Class cl = loadWrapperClass(CallableStatementJWP.class.getName(), cs);
				if (cl != null) {
					ICallableStatementJWP st = (ICallableStatementJWP) cl.newInstance();
					st.init(cs, sql, con, cc, conObj);
					return st;
				}
			} catch (Throwable n) {
				Logger.info("B016",
						"BootstrapClassLoaderWrapperFactoryImpl.wrap(CallableStatement, String, Connection, CommitChecker) = "
								+ (cs == null ? "null" : cs.getClass().getName()));
				Logger.debug("B016", n);
			}
		}

		if (cs != null && StrictAssociateConfigValueValidation.isTraceForCallableStatement()) {
			return new aries.runtime.tracer.sql.CallableStatement(cs, sql, con, cc, conObj);
		}
		return cs;
	}

	/**
	 * Unlike the statement paths, the result-set wrapper is initialized with only the original and
	 * its statement.
	 */
	@Override
	public ResultSet wrap(ResultSet original, Statement stmt, ConnectionObject conObj) {
		if (StrictAssociateConfigValueValidation.isVendorWrapperResultSet()) {
			try {
				Class cl = loadWrapperClass(ResultSetJWP.class.getName(), original);
				if (cl != null) {
					IResultSetJWP rs = (IResultSetJWP) cl.newInstance();
					rs.init(original, stmt);
					return rs;
				}
			} catch (Throwable n) {
				Logger.info("B013",
						"BootstrapClassLoaderWrapperFactoryImpl.wrap(ResultSet, Statement) = " + (original == null ? "null" : original.getClass().getName()));
				Logger.debug("B013", n);
			}
		}

		if (original != null && StrictAssociateConfigValueValidation.isTraceForResultSet()) {
			return new aries.runtime.tracer.sql.ResultSet(original, stmt);
		}
		return original;
	}

	/**
	 * Null tells createTracedConnection to keep the raw connection. A null stat gives the wrapper
	 * an empty name.
	 */
	@Override
	IConnectionJWP createWrapperOrNull(Connection con, Stat stat, boolean pooling, PiDBMessage dbmsg) {
		if (!ConfigCache.getBoolean("enable_wrapper_connection")) {
			return null;
		}

		try {
			Class cl = loadWrapperClass(ConnectionJWP.class.getName(), con);
			if (cl == null) {
				return null;
			}

			IConnectionJWP conn = (IConnectionJWP) cl.newInstance();
			conn.init(con, pooling, stat != null ? stat.name : "", dbmsg);
			return conn;
		} catch (Throwable t) {
			Logger.info("B017", "BootstrapClassLoaderWrapperFactoryImpl.createWrapper = " + (con == null ? "null" : con.getClass().getName()));
			Logger.debug("B017", t);
		}
		return null;
	}
}
