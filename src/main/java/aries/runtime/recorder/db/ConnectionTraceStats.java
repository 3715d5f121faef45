/*
 * Counts traced database connections per group, total and in use, by walking the connection traces
 * and checking each connection's bound threads against the active-thread meter. The MongoDB path
 * fills seven-column rows for the JMX record list and returns overall totals, while the JDBC path
 * builds ServiceTag snapshots. Both paths group counts in a map from a key (a database name or a
 * vendor name) to a small map holding total and active, created by getOrCreateCounter.
 */
package aries.runtime.recorder.db;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.sql.ConnectionObject;
import aries.base.sql.ConnectionTrace;
import aries.base.sql.MongoDBConnectionObject;
import aries.base.sql.MongoDBConnectionTrace;
import aries.lang.STRINGS;
import aries.lang.TLIST;
import aries.runtime.stackrec.ServiceTag;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.util.IntEnumeration;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionTraceStats {

	private static final String KEY_TOTAL = "total";
	private static final String KEY_ACTIVE = "active";
	private static final String UNKNOWN = "Unknown";

	/**
	 * Holds static helpers only, so no instances are made.
	 */
	private ConnectionTraceStats() {
	}

	/**
	 * Returns null when MongoDB connection tracing is off, otherwise {total, inUse} across all
	 * databases; list may be null, in which case only these totals are computed.
	 */
	static int[] countMongoConnections(TLIST list) {
		if (!ConfigCache.getBoolean("enable_mongodb_connection_trace")) {
			return null;
		}

		Enumeration keys = MongoDBConnectionTrace.keys();
		int i = 1, total = 0, act = 0;
		Map stats = new HashMap();
		while (keys.hasMoreElements()) {
			MongoDBConnectionObject conn = (MongoDBConnectionObject) MongoDBConnectionTrace.get(((Number)keys.nextElement()).intValue());
			// Keys whose entry is gone are skipped and not counted.
			if (conn == null) {
				continue;
			}
			if (Logger.isTrace()) {
				// i advances only while tracing is on, so it numbers the logged lines and nothing
				// else.
				Logger.trace("I001", (i++) + "] name: " + conn.dbName + ", " + conn.internalConnectionHash + ", " + conn);
			}

			total++;
			Map counts = getOrCreateCounter(stats, conn.dbName);
			counts.put(KEY_TOTAL, (Integer) counts.get(KEY_TOTAL) + 1);

			// A connection counts as active at most once: the loop breaks on the first bound
			// thread whose status code is 54 and whose running data source name equals the
			// connection's database name.
			for (IntEnumeration threadKeys = conn.threadKeys.elements(); threadKeys.hasMoreInt();) {
				ActiveObject threadState = ActiveObjectMeter.getInstance().get(threadKeys.nextInt());
				if (threadState != null) {
					//check if connection is inuse by  checking transaction state and connection name
					if (threadState.activeServiceStatusCode == 54 &&
							conn.dbName.equals(threadState.runningDataSourceName)) {
						counts.put(KEY_ACTIVE, (Integer) counts.get(KEY_ACTIVE) + 1);
						act++;
						break;
					}
				}
			}
		}

		addCountsToList(list, stats);
		if (Logger.isTrace()) {
			Logger.trace("I001", "total: " + total + ", inUse: " + act, 600000);
		}

		return new int[] { total, act };
	}

	/**
	 * Gives one ServiceTag per group with its total and active counts, in HashMap iteration order.
	 */
	static ServiceTag[] snapshotConnections() {
		Map stats = collectConnectionCounts();
		ServiceTag[] result = toStatArray(new ServiceTag[stats.size()], stats);
		return result;
	}

	private static Map collectConnectionCounts() {
		Map stats = new HashMap();
		Enumeration keys = ConnectionTrace.keys();
		while (keys.hasMoreElements()) {
			countConnection(stats, ((Number)keys.nextElement()).intValue());
		}
		return stats;
	}

	private static void countConnection(Map stats, int key) {
		ConnectionObject con = (ConnectionObject) ConnectionTrace.get(key);
		// Missing entries and entries with a zero start time add to their group's total only,
		// never to active.
		if (con == null || con.startTime == 0) {
			countUnnamedConnection(stats, con);
		} else {
			countConnection(stats, con);
		}
	}

	private static String connectionType(ConnectionObject con) {
		// A null connection is grouped under "Unknown"; any other goes under the vendor name
		// derived from its class name.
		return con != null ? vendorFromClassName(con.className) : UNKNOWN;
	}

	private static void countUnnamedConnection(Map stats, ConnectionObject con) {
		Map counts = getOrCreateCounter(stats, connectionType(con));
		counts.put(KEY_TOTAL, (Integer) counts.get(KEY_TOTAL) + 1);
		counts.put(KEY_ACTIVE, counts.get(KEY_ACTIVE));
	}

	private static void countConnection(Map stats, ConnectionObject con) {
		boolean hassDBName = con.dbName != null && !"".equals(con.dbName);
		// Connections with a non-empty database name group by it, the rest by vendor, e.g. a class
		// name starting with "oracle.jdbc." groups under "Oracle".
		String key = hassDBName ? con.dbName : vendorFromClassName(con.className);
		Map counts = getOrCreateCounter(stats, key);
		counts.put(KEY_TOTAL, (Integer) counts.get(KEY_TOTAL) + 1);

		for (IntEnumeration threadKeys = con.threadKeys.elements(); threadKeys.hasMoreInt();) {
			//threadKeys to get active thread state- transaction state
			int threadKey = threadKeys.nextInt();
			if (isThreadActive(threadKey, key, hassDBName)) {
				counts.put(KEY_ACTIVE, (Integer) counts.get(KEY_ACTIVE) + 1);
				break;
			}
		}
	}

	private static boolean isThreadActive(int threadKey, String connectionKey, boolean hassDBName) {
		ActiveObject threadState = ActiveObjectMeter.getInstance().get(threadKey);
		if (threadState != null) {
			//check if connection is inuse by  checking transaction state and connection name
			if (threadState.activeServiceStatusCode == 54 &&
					(hassDBName && connectionKey.equals(threadState.runningDataSourceName) || connectionKey.equals(threadState.runningConnectionName))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the {total: 0, active: 0} counter on first use of a key, so every caller can
	 * increment both entries without a null check.
	 */
	private static Map getOrCreateCounter(Map stats, String oid) {
		Map counts = (Map) stats.get(oid);
		if (counts == null) {
			counts = new HashMap();
			counts.put(KEY_TOTAL, 0);
			counts.put(KEY_ACTIVE, 0);
			stats.put(oid, counts);
		}
		return counts;
	}

	private static void addCountsToList(TLIST list, Map stats) {
		if (list == null) {
			return;
		}
		for (Iterator it = stats.keySet().iterator(); it.hasNext();) {
			String oid = (String) it.next();
			int total = (Integer) ((Map) stats.get(oid)).get(KEY_TOTAL);
			int active = (Integer) ((Map) stats.get(oid)).get(KEY_ACTIVE);
			// Rows use the same seven-column layout as the JMX rows in DataSourcePollingTask: the
			// name twice, total as max, active, total again in the idle slot, and -1 for available
			// and allocated; e.g. two connections to "a", one in use, give a, a, 2, 1, 2, -1, -1.
			list.add(new STRINGS(new String[] { oid, oid, String.valueOf(total), String.valueOf(active), 
					String.valueOf(total), String.valueOf(-1), String.valueOf(-1) }));
		}
	}

	private static ServiceTag[] toStatArray(ServiceTag[] dest, Map stats) {
		List result = new CopyOnWriteArrayList();
		for (Iterator it = stats.keySet().iterator(); it.hasNext();) {
			String oid = (String) it.next();
			int total = (Integer) ((Map) stats.get(oid)).get(KEY_TOTAL);
			int active = (Integer) ((Map) stats.get(oid)).get(KEY_ACTIVE);
			result.add(new ServiceTag(oid, total, active));
		}
		return (ServiceTag[]) result.toArray(new ServiceTag[stats.size()]);
	}

	public static String vendorFromClassName(String className) {
		if (className == null) {
			// A null class name maps to the empty string, and an unrecognized prefix returns the
			// class name unchanged, so each unknown driver gets its own group.
			return "";
		}
		if (className.startsWith("oracle.jdbc.")) {
			return "Oracle";
		} else if (className.startsWith("com.mysql.jdbc.") || className.startsWith("org.gjt.mm.")) {
			return "MySQL";
		} else if (className.startsWith("COM.ibm.db2.jdbc.") || className.startsWith("COM.ibm.db2os390.") || className.startsWith("com.ibm.db2.")) {
			return "DB2";
		} else if (className.startsWith("com.microsoft.jdbc.") || className.startsWith("com.microsoft.sqlserver.")) {
			return "MSSQL";
		} else if (className.startsWith("com.sybase.")) {
			return "Sybase";
		} else if (className.startsWith("com.ibm.as400.")) {
			return "AS400";
		} else if (className.startsWith("sun.jdbc.odbc.")) {
			return "ODBC";
		} else if (className.startsWith("org.postgresql.") || className.startsWith("postgresql.")) {
			return "PostgreSQL";
		} else if (className.startsWith("org.apache.derby.")) {
			return "Derby";
		} else if (className.startsWith("jdbc.Ghost")) {
			return "Ghost";
		} else if (className.startsWith("org.hsqldb.")) {
			return "HSQL";
		} else if (className.startsWith("org.mariadb.")) {
			return "MariaDB";
		} else if (className.startsWith("com.informix.jdbc.")) {
			return "Informix";
		}

		return className;
	}
}
