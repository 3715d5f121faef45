/*
 * Pushes tracing context onto a DB2 JDBC connection through four vendor setter methods found by
 * reflection and cached in a static array by slot: agent name, login, service name and transaction
 * id. Any exception turns the feature off for every later statement in the process.
 */
package aries.runtime.tracer.db;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Statement;

public class DB2ClientInfoSetter {
	private static boolean disabled = false;
	private static Method[] setClientInfoMethods = new Method[4];
	private static String[] clientInfoMethodNames = {
			"setDB2ClientWorkstation",
			"setDB2ClientUser",
			"setDB2ClientApplicationInformation",
			"setDB2ClientAccountingInformation" };

	public static void bindClientInfo(Statement statement, ActiveObject ao) {
		if (disabled) {
			return;
		}
		try {
			Connection connection = statement.getConnection();
			setClientInfo(connection, 0, ConfigCache.getValue("agent_name"));
			setClientInfo(connection, 1, ao.login);
			setClientInfo(connection, 2, ao.serviceName);
			setClientInfo(connection, 3, String.valueOf(ao.txid));
		} catch (Exception e) {
			disabled = true;
			Logger.info("I001", e);
		}
	}

	private static void setClientInfo(Connection con, int clientInfo, String serviceName) throws Exception {
		if (serviceName == null) {
			return;
		}
		// Each slot's Method comes from the first connection class that reaches it and is reused
		// for later connections. A null value skips its slot without looking the method up.
		if (setClientInfoMethods[clientInfo] == null) {
			setClientInfoMethods[clientInfo] = con.getClass().getMethod(clientInfoMethodNames[clientInfo], String.class);
		}
		setClientInfoMethods[clientInfo].invoke(con, serviceName);
	}
}
