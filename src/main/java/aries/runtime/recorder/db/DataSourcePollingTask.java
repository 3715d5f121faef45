/*
 * Runs the JMX polling loop for data-source pools: after an initial wait it builds a monitor for
 * the configured server type, then once a second either sends a record of per-pool counts or
 * retries the connection. The monitor, the prepared flag and the retry and empty-round counters
 * carry state from one round to the next, and a thrown error swaps in the NULL monitor. The loop
 * ends when the thread is interrupted, including during any sleep.
 */
package aries.runtime.recorder.db;

import aries.base.AgentSendPriority;
import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.STRINGS;
import aries.lang.TLIST;
import aries.lang.record.JMXJDBCConnectionRecord;
import aries.runtime.RecordSender;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.runtime.tracer.ErrorReporter;
import aries.util.StringUtils;

import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

public class DataSourcePollingTask implements Runnable {

	private static final DataSourcePollingTask INSTANCE = new DataSourcePollingTask();
	/**
	 * Starts as the NULL monitor and is replaced by createMonitorForServer; retryConnect acts only
	 * while it is not NULL.
	 */
	private DataSourceMonitor monitor = DataSourceMonitor.NULL;
	private boolean prepared = false;

	/**
	 * Stays true until the first round that lists at least one data source, so pool details are
	 * logged once at debug level.
	 */
	private boolean debugLogging = true;
	private static final int MAX_CONNECT_RETRIES = 15;
	private static final int MAX_EMPTY_ROUNDS = 8;
	/**
	 * retryCount returns to 0 on each prepared send round; emptyRoundCount counts consecutive
	 * rounds that produced no rows.
	 */
	private int retryCount = 0;
	private int emptyRoundCount = 0;

	public static DataSourcePollingTask getInstance() {
		return INSTANCE;
	}

	public void run() {
		Logger.info("I010", Thread.currentThread().getName() + " start");
		try {
			Logger.info("I012", "DataSourceRecorder wait initial time for jmx server = [" + ConfigCache.getLong("wait_initial_time_for_jmx_server") + "]");
			// A startup failure is logged and the loop still starts, where retryConnect can try
			// again.
			waitInitialTime();
			initMonitor();
		} catch (Exception e) {
			Logger.info("I012", e.getMessage());
			Logger.debug("I012", e);
		}
		// sleep restores the interrupt flag, so an interrupt during any wait ends this loop after
		// the current round.
		while (! Thread.currentThread().isInterrupted()) {
			pollOnce();
		}
		Logger.info("I010", Thread.currentThread().getName() + " stop");
	}

	private void pollOnce() {
		try {
			if (StrictAssociateBaseConfigValueValidation.enable() && prepared) {
				sendRecords(ConfigCache.getInt("agent_id"));
			} else {
				retryConnect();
			}
		} catch (Throwable e) {
			ErrorReporter.report(Thread.currentThread(), e, true);
			monitor = DataSourceMonitor.NULL;
		} finally {
			// Rounds stay at least one second apart, also after a failure.
			sleep(1000);
		}
	}

	public boolean initMonitor() {
		// Runs before the empty-server check, so monitor and prepared are reset even when no
		// server type is configured.
		monitor = createMonitorForServer(StrictAssociateConfigValueValidation.getDatasourceJmxServer());
		if (StrictAssociateConfigValueValidation.getDatasourceJmxServer() == null ||
				StrictAssociateConfigValueValidation.getDatasourceJmxServer().length() == 0) {
			return false;
		}

		Logger.info("I012", "DataSourceRecorder.prepare jmx server " + StrictAssociateConfigValueValidation.getDatasourceJmxServer() +
				" (Thread ContextClassLoader = " + Thread.currentThread().getContextClassLoader() + ")");
		try {
			// If init throws, prepared keeps the false set by createMonitorForServer.
			prepared = monitor.init();

		} catch (UnknownHostException e) {
			Logger.info("I012", e.getMessage());
		} catch (SecurityException e) {
			Logger.info("I012", e.getMessage());
		} catch (Exception e) {
			Logger.info("I012", e.getMessage());
		}
		return prepared;
	}

	private void waitInitialTime() {
		sleep(ConfigCache.getLong("wait_initial_time_for_jmx_server"));
	}

	private void sleep(long milli) {
		try {
			Thread.sleep(milli);
		} catch (InterruptedException e) {
			Logger.trace("I010", Thread.currentThread().getName() + " " + e.getMessage());
			// Thread.sleep clears the interrupt flag when it throws; setting it again lets the
			// loop condition in run see it.
			Thread.currentThread().interrupt();
        }
	}

	private void sendRecords(int agentId) {
		// Polling goes on while emptyRoundCount is at most 8; each round with no rows increments
		// it and adds the configured initial wait before the next try.
		if (prepared && monitor.isPrepared() && MAX_EMPTY_ROUNDS >= emptyRoundCount) {
			retryCount = 0;
			TLIST list = new TLIST();
			collectDataSources(list, monitor.getDataSourceList());
			// MongoDB connection groups are appended as extra rows when that tracing is on.
			ConnectionTraceStats.countMongoConnections(list);

			if (list.size() > 0) {
				emptyRoundCount = 0;
				RecordSender.send(AgentSendPriority.ESSENTIAL_HIGH, new JMXJDBCConnectionRecord(agentId, list.toBytes()));
			}
			else {
				emptyRoundCount++;
				waitInitialTime();
			}
		}
		// Once emptyRoundCount reaches 8, the monitor is dropped to NULL and the counter reset, in
		// the same call as the eighth empty round.
		if (monitor.isPrepared() && MAX_EMPTY_ROUNDS <= emptyRoundCount) {
			monitor = DataSourceMonitor.NULL;
			emptyRoundCount = 0;
			Logger.info("I012", "JMX Connection pool list not found.");
		}
	}

	private void retryConnect() {
		// Retries only when a JMX host is set, a real monitor exists, it is not yet prepared and
		// fewer than 15 attempts have been made.
		if (StrictAssociateConfigValueValidation.getJmxHost() != null && monitor != DataSourceMonitor.NULL && !prepared &&
				MAX_CONNECT_RETRIES > retryCount)  {
			retryCount++;
			Logger.info("I012", "Retry " + retryCount + " times for JMX API Server connect.");
			try {
				monitor = createMonitorForServer(StrictAssociateConfigValueValidation.getDatasourceJmxServer());
				prepared = monitor.init();
				if (! prepared) {
					// The back-off grows linearly with the attempt: the third failed attempt waits
					// 24 s, the fifteenth 120 s.
					Thread.sleep(8000L * retryCount);
				}
			} catch (InterruptedException e) {
				Logger.trace("I010", Thread.currentThread().getName() + " " + e.getMessage());
				Thread.currentThread().interrupt();
			} catch (UnknownHostException e) {
				Logger.info("I012", "Retry " + retryCount + " times for JMX API Server connect : " +e.getMessage());
			} catch (SecurityException e) {
				Logger.info("I012", e.getMessage());
			} catch (Exception e) {
				Logger.info("I012", e.getMessage());
			}
		}
	}

	private void collectDataSources(TLIST list, List dslist) {
		if (dslist == null || dslist.isEmpty()) {
			return;
		}

		for (Iterator it = dslist.iterator(); it.hasNext();) {
			// Each row holds JNDI name, context name, max, active, idle, available, allocated;
			// active comes before idle here, the reverse of the order the getters are called in.
			JMXDataSource ds = (JMXDataSource) it.next();
			int max = monitor.getMaxCount(ds.getKey());
			int idle = monitor.getIdleCount(ds.getKey());
			int active = monitor.getActiveCount(ds.getKey());
			int available = monitor.getAvailable(ds.getKey());
			int allocated = monitor.getAllocated(ds.getKey());
			list.add(new STRINGS(new String[] { ds.getJndiName(), ds.getContextName(), String.valueOf(max),
					String.valueOf(active), String.valueOf(idle), String.valueOf(available),
					String.valueOf(allocated) }));

			logDataSource(ds, max, idle, active, available, allocated);
		}
		// first logging only
		debugLogging = false;
	}

	private void logDataSource(JMXDataSource ds, int max, int idle, int active, int available, int allocated) {
		if (debugLogging) {
			Logger.debug("I012", "JNDI = " + ds.getJndiName()
					+ ", Context = " + ds.getContextName() + ", max = " + max + ", idle = " + idle
					+ ", active = " + active + ", available = " + available + ", allocated = " + allocated);
		}
	}

	private DataSourceMonitor createMonitorForServer(String serverType) {
		prepared = false;

		// A type that isNotNone rejects gives the NULL monitor, as does any unmatched type below.
		if (!StringUtils.isNotNone(serverType)) {
			return DataSourceMonitor.NULL;
		}
		// Matching ignores case, so "Tomcat8" and "TOMCAT8" both pick the Tomcat 8 monitor.
		serverType = serverType.toLowerCase();
		if (serverType.equals("tomcat6") || serverType.equals("tomcat7")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceTomcat7");
		} else if (serverType.equals("tomcat8")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceTomcat8");
		} else if (serverType.equals("jboss6")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceJBoss6");
		} else if (serverType.equals("jboss7")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceJBoss7FromWeb");
		} else if (serverType.equals("wildfly8")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceWildFly8");
		} else if (serverType.equals("wildfly9")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceWildFly9");
		} else if (serverType.equals("wildfly10")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceWildFly10");
		} else if (serverType.equals("wildfly11")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceWildFly11");
		} else if (serverType.equals("weblogic10")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceWebLogic10");
		} else if (serverType.equals("weblogic11")) {
			// weblogic11 and weblogic12 share one class; further down, jeus8 reuses the Jeus 7
			// class but passes its own name.
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceWebLogic");
		} else if (serverType.equals("weblogic12")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceWebLogic");
		} else if (serverType.equals("websphere7")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceWebSphere7");
		} else if (serverType.equals("jeus6")) {
			// JEUS monitors are built through a String constructor that receives the lower-cased
			// type name.
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceJeus6", serverType);
		} else if (serverType.equals("jeus7")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceJeus7", serverType);
		} else if (serverType.equals("jeus8")) {
			return instantiateMonitor("aries.runtime.jmx.datasource.DataSourceJeus7", serverType);
		} else {
			return DataSourceMonitor.NULL;
		}
	}

	private DataSourceMonitor instantiateMonitor(String className) {
		try {
			// Needs a public no-argument constructor; any failure, including a missing class or a
			// failed cast, is logged and gives NULL.
			return (DataSourceMonitor) Class.forName(className).newInstance();
		} catch (Throwable e) {
			Logger.info("I012", e);
			return DataSourceMonitor.NULL;
		}
	}

	private DataSourceMonitor instantiateMonitor(String className, String serverName) {
		try {
			Class targetClass = Class.forName(className);
			Class[] constructorClasses = new Class[] { String.class };
			// Needs a public constructor taking a single String; failures are handled as in the
			// other overload.
			return (DataSourceMonitor) targetClass.getConstructor(constructorClasses).newInstance(new Object[] { serverName });
		} catch (Throwable e) {
			Logger.info("I012", e);
			return DataSourceMonitor.NULL;
		}
	}
}
