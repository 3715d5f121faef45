package aries.base;

import aries.base.config.ConfigCache;

/**
 * Switches that combine a configuration value with the agent's state. The runtime module extends it with its own.
 */
public class StrictAssociateBaseConfigValueValidation {

	/** DataSource classes whose getConnection() is hooked as a connection source */
	private static final String[] JDBC_DATA_SOURCE_CLASSES = {
			"org.apache.tomcat.jdbc.pool.DataSourceProxy",
			"org.apache.tomcat.dbcp.dbcp.BasicDataSource",
			"org.apache.tomcat.dbcp.dbcp2.BasicDataSource",
			"org.apache.commons.dbcp.BasicDataSource",
			"org.apache.commons.dbcp2.BasicDataSource",
			"com.zaxxer.hikari.HikariDataSource",
			"com.mchange.v2.c3p0.impl.AbstractPoolBackedDataSource",
	};

	protected StrictAssociateBaseConfigValueValidation() {
	}

	public static boolean enable() {
		return JavaAgent.enable && ConfigCache.getBoolean("enable");
	}

	public static boolean enableDebugMode() {
		return ConfigCache.getBoolean("debug_mode");
	}

	public static boolean enableSqlTrace() {
		return enable() && ConfigCache.getBoolean("enable_sql_trace");
	}

	public static boolean enableTopologyMode() {
		return enable() && ConfigCache.getBoolean("topology_mode");
	}

	public static boolean isJdbcDataSourceClass(String className) {
		if (className == null)
			return false;
		for (int i = 0; i < JDBC_DATA_SOURCE_CLASSES.length; i++) {
			if (JDBC_DATA_SOURCE_CLASSES[i].equals(className))
				return true;
		}
		return false;
	}
}
