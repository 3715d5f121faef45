/*
 * Base for JDBC wrapper factories that trace database connections for the active service. open
 * records when a connect begins, enters connect hooking and, inside an active object, creates and
 * pushes one DB profile step. getConnection and wrap then pass the connection to traceConnection,
 * which always exits connect hooking. There, ConnectionTracer may claim the connection; otherwise
 * it is wrapped either by the tracer Connection class or, in vendor-wrapper mode, by a
 * subclass-built IConnectionJWP. Any failure falls back to the raw connection. Subclasses supply
 * statement and result-set wrapping and createWrapperOrNull, and share the wrapperClass cache. A
 * debug mode logs each driver's concrete JDBC classes and their superclasses once per driver.
 */
package aries.runtime.wrap;

import aries.base.IWrapperFactory;
import aries.base.WrapperFactory;
import aries.base.config.ConfigCache;
import aries.base.jdk.ProfileSQLGateway;
import aries.base.log.Logger;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;
import aries.base.sql.IConnectionJWP;
import aries.lang.profile.PiDBMessage;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ConnectionTracer;
import aries.util.IntSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public abstract class AbstractWrapperFactory implements IWrapperFactory {
	/**
	 * get() may return null when no traced service is active; every caller here checks for that.
	 */
	static final ActiveObjectMeter ACTIVE_OBJECT_METER = ActiveObjectMeter.getInstance();

	/**
	 * time is wall-clock milliseconds at open; stime is the offset from the active object's start,
	 * narrowed to int, and stays 0 without one.
	 */
	static class Stat {
		String name;
		String url;
		public int stime;
		public long time;

		public Stat(String name, String url, long time) {
			this.name = name != null ? name : "";
			this.url = url;
			this.time = time;
		}
	}

	public abstract Statement wrap(Statement r, Connection con, CommitChecker cc, ConnectionObject conObj);
	public abstract PreparedStatement wrap(PreparedStatement rs, String sql, Connection con, CommitChecker cc, ConnectionObject conObj);
	public abstract CallableStatement wrap(CallableStatement rs, String sql, Connection con, CommitChecker cc, ConnectionObject conObj);
	public abstract ResultSet wrap(ResultSet r, Statement st, ConnectionObject stm); 
	
	/**
	 * Example: ao.startTime 1000 and time 1250 give stime 250. Only the first open within an
	 * active object creates and pushes a PiDBMessage; later opens reuse it, and buildDbMessage
	 * later fills in its text.
	 */
	public Object open(String name, String url) {
		Stat stat = new Stat(name, url, System.currentTimeMillis());
		// Hooking is entered only if not already active; the matching exit is the finally in
		// traceConnection.
		if (!ProfileSQLGateway.isConnectHooking()) {
			ProfileSQLGateway.enterConnectHooking();
		}

		ActiveObject ao = ACTIVE_OBJECT_METER.get();
		if (ao == null)
			return stat;
		else
			stat.stime = (int) (stat.time - ao.startTime);

		if (ao.profileDBMessage == null) {
			ao.profileDBMessage = new PiDBMessage((byte) 1, stat.stime, -1);
			ao.pushProfile(ao.profileDBMessage);
		}
		return stat;
	}

	/**
	 * The statement's own connection is used when it is a Statement and either parent tracing is
	 * off or no connection was given. If getConnection throws, the failure is logged and con is
	 * returned.
	 */
	public Connection getParentConnection(Object o, Connection con) {
		try {
			if (!shouldUseParentConnection(o, con)) {
				return con;
			}
			return ((Statement) o).getConnection();
		} catch (Throwable t) {
			Logger.info("B011", t);
		}
		return con;
	}

	private boolean shouldUseParentConnection(Object o, Connection con) {
		return (StrictAssociateConfigValueValidation.isJdbcTraceParent() == false || con == null) // NOSONAR
				&& o instanceof Statement;
	}

	/**
	 * Same rule as getParentConnection, one level down: a ResultSet yields its own statement
	 * unless parent tracing is on and st is given.
	 */
	public Statement getParentStatement(Object o, Statement st) {
		try {
			if (!shouldUseParentStatement(o, st)) {
				return st;
			}
			return ((ResultSet) o).getStatement();
		} catch (Throwable t) {
			Logger.info("B012", t);
		}
		return st;
	}

	private boolean shouldUseParentStatement(Object o, Statement st) {
		return (StrictAssociateConfigValueValidation.isJdbcTraceParent() == false || st == null) // NOSONAR
				&& o instanceof ResultSet;
	}

	/**
	 * The object from WrapperFactory.open is cast to Stat; a failing cast or open is logged and
	 * the unwrapped connection is returned.
	 */
	public Connection getConnection(Connection con, boolean pooling, String name) {
		if (StrictAssociateConfigValueValidation.isTraceForConnection() == false) {
			return con;
		}
		try {
			return traceConnection(con, pooling, (Stat) WrapperFactory.open(name, getConnectionUrl(con)), null);
		} catch (Throwable t) {
			Logger.info("B017", t); // NOSONAR
		}
		return con;
	}

	/**
	 * If ConnectionTracer.traceConnection returns true, the connection is returned as is. The
	 * finally exits connect hooking on every path, including early return and failure.
	 */
	private Connection traceConnection(Connection con, boolean pooling, Stat st, Throwable t) {
		try {
			ActiveObject ao = ACTIVE_OBJECT_METER.get();
			if (ConnectionTracer.traceConnection(ao, con, st != null ? st.name : "")) {
				return con;
			}
			return createTracedConnection(ao, con, pooling, st);
		} catch (Throwable t1) {
			Logger.info("B017", t1);
		} finally {
			ProfileSQLGateway.exitConnectHooking();
		}
		return con;
	}

	/**
	 * There are three outcomes: the tracer Connection when vendor wrapping is off; in
	 * debug_vendor_wrapper mode the driver classes are logged and the raw connection is returned;
	 * otherwise the generated wrapper, or the raw connection when the subclass returns null.
	 */
	private Connection createTracedConnection(ActiveObject ao, Connection con, boolean pooling, Stat stat) {
		PiDBMessage profileDBMessage = buildDbMessage(ao, stat, con);
		if (StrictAssociateConfigValueValidation.isJdbcVendorWrapper() == false) {
			return new aries.runtime.tracer.sql.Connection(con, pooling, stat != null ? stat.name : "", profileDBMessage);
		}
		if (ConfigCache.getBoolean("debug_vendor_wrapper")) {
			checkVendorWrapper(con.getClass().getName(), con);
			return con;
		}
		IConnectionJWP conn = createWrapperOrNull(con, stat, pooling, profileDBMessage);
		if (conn == null) {
			return con;
		}
		return conn;
	}

	/**
	 * Reusing the active object's message means the profile step pushed in open and the connection
	 * wrapper share one PiDBMessage instance.
	 */
	private PiDBMessage buildDbMessage(ActiveObject ao, Stat stat, Connection con) {
		PiDBMessage profileDBMessage = ao != null && ao.profileDBMessage != null ? ao.profileDBMessage
				: new PiDBMessage();
		profileDBMessage.xtype = 1;
		if (stat != null) {
			profileDBMessage.message = describeStatSafely(stat, con);
			profileDBMessage.stime = stat.stime;
		}
		return profileDBMessage;
	}

	/**
	 * The fallback repeats formatStatName so an exception from the connection's toString still
	 * yields "name, url".
	 */
	private String describeStatSafely(Stat stat, Connection con) {
		try {
			return describeStat(stat, con);
		} catch (Exception e) {
			Logger.debug("I001", e);
			return stat.name + (stat.url != null ? ", " + stat.url : "");
		}
	}

	/**
	 * Example: an empty name and a connection whose toString is "com.example.Conn@1a2b" give
	 * "com.example.Conn". idx > 0 keeps a string that starts with "@" whole, and a string with the
	 * thin-driver URL prefix is kept whole because its "@" belongs to the URL.
	 */
	private String describeStat(Stat stat, Connection con) {
		if ((stat.name == null || stat.name.length() == 0) && con != null) {
			String desc = con.toString();
			if (desc == null)
				return formatStatName(stat);
			int idx = desc.lastIndexOf("@");
			if (idx > 0) {
				return desc.startsWith("jdbc:oracle:thin:@") ? desc : desc.substring(0, idx);
			} else {
				return desc;
			}
		}
		return formatStatName(stat);
	}

	private String formatStatName(Stat stat) {
		return stat.name + (stat.url != null ? ", " + stat.url : "");
	}

	/**
	 * unwrapJWP runs before the original is fetched. On any failure the wrapper itself is
	 * returned, so callers always get a usable connection.
	 */
	public Connection unwrap(Connection conn) {
		if (!(conn instanceof IConnectionJWP))
			return conn;

		try {
			IConnectionJWP jwp = (IConnectionJWP) conn;
			jwp.unwrapJWP();
			return jwp.getOriginalConnection();
		} catch (Throwable t) {
			Logger.debug("B017", t); // NOSONAR
		}

		return conn;
	}

	/**
	 * o must be the Stat returned by open; anything else fails the cast.
	 */
	public Connection wrap(Connection con, boolean pooling, Object o, Throwable t) {
		if (StrictAssociateConfigValueValidation.isTraceForConnection() == false) {
			return con;
		}
		return traceConnection(con, pooling, (Stat) o, t);
	}

	abstract IConnectionJWP createWrapperOrNull(Connection con, Stat name, boolean pooling, PiDBMessage dbmsg);

	/**
	 * Recurses to the top first, then records each ancestor below java.lang.Object, keyed by the
	 * Class hash so shared ancestors appear once. An exception is stored as a message entry
	 * instead of being thrown.
	 */
	private void collectSuperclasses(Class c, Hashtable names) {
		try {
			Class supperclass = c.getSuperclass();
			if (supperclass.getName().equals("java.lang.Object")) {
				return;
			}

			collectSuperclasses(supperclass, names);
			names.put(supperclass.hashCode(), supperclass.getName());
		} catch (Exception e) {
			names.put(e.hashCode(), "Please ask to Vendor Engineer : " + e);
		}
	}

	/**
	 * Generated wrapper classes keyed by driver class name, filled by subclasses.
	 */
	final Map wrapperClass = new HashMap(1007);
	/**
	 * Holds hashes of driver class names already checked, plus the hash of the setting name, so
	 * the missing-setting notice is logged only once.
	 */
	private static IntSet testedVendorHashes = new IntSet(31, 1f);
	private static final String defaultTestSql = "SELECT * FROM tab";
	/**
	 * Runs once per driver class name. With no configured test SQL, only drivers whose class name
	 * contains "oracle" get the default query; others log once and stop. The same SQL is executed,
	 * prepared and prepared as a call only to obtain the driver's concrete classes.
	 */
	private void checkVendorWrapper(String driverName, Connection con) {
		if (testedVendorHashes.contains(driverName.hashCode()))
			return;
		testedVendorHashes.put(driverName.hashCode());
		String testSql = ConfigCache.getValue("vendor_wrapper_test_sql");
		if (testSql == null || testSql.length() == 0) {
			if (driverName.contains("oracle")) {
				testSql = defaultTestSql;
			} else {
				// Log the missing setting only once
				if (!testedVendorHashes.contains("vendor_wrapper_test_sql".hashCode())) {
					testedVendorHashes.put("vendor_wrapper_test_sql".hashCode());
					Logger.info("I001", "VENDOR WRAP vendor_wrapper_test_sql is null", true);
				}
				return;
			}
		}
		java.sql.Statement st = null;
		java.sql.ResultSet r = null;
		java.sql.PreparedStatement pst = null;
		java.sql.CallableStatement csmt = null;
		try {
			st = con.createStatement();
			r = st.executeQuery(testSql);
			pst = con.prepareStatement(testSql);
			csmt = con.prepareCall(testSql);
			StringBuilder sb = new StringBuilder();
			sb.append("================ super of wrapper classes ==============\n");
			sb.append(con.getClass().getName()).append("\n");
			sb.append(st.getClass().getName()).append("\n");
			sb.append(pst.getClass().getName()).append("\n");
			sb.append(csmt.getClass().getName()).append("\n");
			sb.append(r.getClass().getName()).append("\n");
			Hashtable superClassNames = new Hashtable();
			collectSuperclasses(con.getClass(), superClassNames);
			collectSuperclasses(st.getClass(), superClassNames);
			collectSuperclasses(pst.getClass(), superClassNames);
			collectSuperclasses(csmt.getClass(), superClassNames);
			collectSuperclasses(r.getClass(), superClassNames);
			// elements() returns the class names, not the keys; their order is unspecified.
			Enumeration keys = superClassNames.elements();
			while (keys.hasMoreElements())
				sb.append((String) keys.nextElement()).append("\n");
			sb.append("===================================================\n");
			Logger.info("I001", "Vendor Wrap", true);
			Logger.info(sb.toString(), true);

		} catch (Throwable t) {
			Logger.info("I001", "Vendor Wrap: ");
			Logger.info("I001", t);
		} finally {
			// Each resource is closed independently; null ones are skipped, so a failure midway
			// still releases whatever was opened.
			closeResultSet(r);
			closeStatement(st);
			closePreparedStatement(pst);
			closeCallableStatement(csmt);
		}
	}
	/**
	 * Close helpers skip null and debug-log close failures, so one failure cannot stop the others.
	 */
	private static void closeResultSet(java.sql.ResultSet r) {
		if (r == null)
			return;
		try {
			r.close();
		} catch (Exception e) {
			Logger.debug("B010", e);
		}
	}
	private static void closeStatement(java.sql.Statement st) {
		if (st == null)
			return;
		try {
			st.close();
		} catch (Exception e) {
			Logger.debug("B010", e);
		}
	}
	private static void closePreparedStatement(java.sql.PreparedStatement pst) {
		if (pst == null)
			return;
		try {
			pst.close();
		} catch (Exception e) {
			Logger.debug("B010", e);
		}
	}
	private static void closeCallableStatement(java.sql.CallableStatement csmt) {
		if (csmt == null)
			return;
		try {
			csmt.close();
		} catch (Exception e) {
			Logger.debug("B010", e);
		}
	}
	/**
	 * Returns null when URL tracing is off, con is null, metadata is null, or the lookup fails.
	 */
	private static String getConnectionUrl(Connection con) {
		if (StrictAssociateConfigValueValidation.isTraceForConnectionUrl() && con != null) {
			try {
				DatabaseMetaData dbMetaData = con.getMetaData();
				if (dbMetaData == null)
					return null;
				return dbMetaData.getURL();
			} catch (Exception e) {
				Logger.debug("B010", e);
			}
		}
		return null;
	}
	
	/**
	 * Example: "aries.runtime.wrap.StatementJWP" becomes "/aries/runtime/wrap/StatementJWP.class".
	 * The leading slash resolves it from the classpath root, not the decorator's package. A
	 * missing resource throws IOException, and the stream is closed even if a read fails.
	 */
	static byte[] getClassByteCode(Class decorator, String className) throws IOException {
		String resourceName = '/' + className.replace('.', '/') + ".class";
		InputStream is = decorator.getResourceAsStream(resourceName);
		if (is == null) {
			throw new IOException("Can't load: " + resourceName);
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int n = is.read(buffer);
			// read returns -1 only at end of stream; 0-byte reads simply loop again.
			while (n >= 0) {
				os.write(buffer, 0, n);
				n = is.read(buffer);
			}
		} finally {
			is.close();
		}
		return os.toByteArray();
	}
	
}
