/*
 * Contract for a per-server data-source pool monitor: init connects and reports readiness,
 * getDataSourceList lists the pools, and the count getters read figures for one pool key.
 */
package aries.runtime.recorder.db;

import java.net.UnknownHostException;
import java.util.List;

import javax.naming.NamingException;

public interface DataSourceMonitor {

	/**
	 * Null object used whenever no monitor applies: never prepared, a null pool list, zero counts
	 * and null attributes; DataSourcePollingTask compares against it by identity.
	 */
	DataSourceMonitor NULL = new DataSourceMonitor() {

		@Override
		public boolean init() throws UnknownHostException {
			return false;
		}

		@Override
		public boolean isPrepared() {
			return false;
		}

		@Override
		public List getDataSourceList() {
			return null;
		}

		@Override
		public int getMaxCount(String jndi) {
			return 0;
		}

		@Override
		public int getIdleCount(String jndi) {
			return 0;
		}

		@Override
		public int getActiveCount(String jndi) {
			return 0;
		}

		@Override
		public int getAvailable(String jndi) {
			return 0;
		}

		@Override
		public int getAllocated(String jndi) {
			return 0;
		}

		@Override
		public Object getAttribute(String objectName, String attrName) {
			return null;
		}
	};

	public boolean init() throws UnknownHostException, NamingException;

	public boolean isPrepared();

	public List getDataSourceList();

	public int getMaxCount(String poolName);

	public int getIdleCount(String poolName);

	public int getActiveCount(String poolName);

	public int getAvailable(String poolName);

	public int getAllocated(String poolName);

	public Object getAttribute(String objectName, String attrName);

}
