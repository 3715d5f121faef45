/*
 * Base for JMX-backed data-source monitors: init fetches the MBeanServer from
 * DefaultMBeanServerFactory and records whether one was found, and subclasses read pool figures
 * through the getAttribute and getAttributeValue helpers. Readiness is shared state: init sets it,
 * and any unexpected failure while reading an attribute clears it, which callers then see through
 * isPrepared.
 */
package aries.runtime.recorder.db;

import aries.base.log.Logger;
import aries.runtime.jmx.datasource.DefaultMBeanServerFactory;
import aries.runtime.jmx.datasource.MBeanServerFactory;

import java.util.HashSet;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.NamingException;

public abstract class AbstractDataSourceMonitor implements DataSourceMonitor, MBeanServerFactory {
	/**
	 * Null until init runs, or when no server was found; both getAttribute methods return null in
	 * that case instead of failing.
	 */
	protected MBeanServer mBeanServer;
	protected boolean isPrepared = false;

	public boolean init() throws NamingException {
		mBeanServer = getMBeanServerOrNull();
		isPrepared = (mBeanServer != null);
		initLog();
		return isPrepared;
	}

	public MBeanServer getMBeanServerOrNull() throws NamingException {
		return DefaultMBeanServerFactory.INSTANCE.getMBeanServerOrNull();
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	/**
	 * A pattern that cannot be parsed is logged and gives an empty set, so callers can iterate the
	 * result without a null check.
	 */
	protected Set queryNames(String objectName) {
		try {
			ObjectName name = new ObjectName(objectName);
			return mBeanServer.queryNames(name, null);
		} catch (MalformedObjectNameException e) {
			Logger.info("I012", e.getMessage());
		}
		return new HashSet();
	}

	public Object getAttribute(String objectName, String attrName) {
		if (mBeanServer == null) {
			return null;
		}
		try {
			ObjectName name = new ObjectName(objectName);
			return getAttribute(name, attrName);
		} catch (Exception e) {
			// The ObjectName overload catches its own errors, so only failures from building the
			// name reach here; either way the monitor is marked not prepared.
			isPrepared = false;
			Logger.info("I012", objectName + " " + attrName);
			Logger.info("I012", e.getMessage());
		}
		return null;
	}

	public Object getAttribute(ObjectName name, String attrName) {
		if (mBeanServer == null) {
			return null;
		}
		try {
			return mBeanServer.getAttribute(name, attrName);
		} catch (InstanceNotFoundException e) {
			Logger.trace("I012", e.getMessage());
		} catch (Exception e) {
			isPrepared = false;
			Logger.info("I012", name + " " + attrName);
			Logger.info("I012", e.getMessage());
		}
		return null;
	}

	protected int getAttributeValue(String objectName, String attrName) {
		Object ret = getAttribute(objectName, attrName);
		// -1 marks a missing attribute or one that is neither Integer nor Long; a Long goes
		// through intValue, so a value above Integer.MAX_VALUE keeps only its low 32 bits.
		int result = -1;
		if (ret instanceof Integer) {
			result = ((Integer) ret).intValue();
		} else if (ret instanceof Long) {
			result = ((Long) ret).intValue();
		}
		return result;

	}

	protected int getAttributeValue(ObjectName name, String attrName) {
		Object ret = getAttribute(name, attrName);
		int result = -1;
		if (ret instanceof Integer) {
			result = ((Integer) ret).intValue();
		} else if (ret instanceof Long) {
			result = ((Long) ret).intValue();
		}
		return result;

	}

	protected void initLog() {
		if (isPrepared) {
			Logger.info("I012", "DataSourceRecorder for JMX Object init success.");
		} else {
			Logger.info("I012", "DataSourceRecorder for JMX Object init failed.");
		}
	}

	protected boolean checkEmptyValue(String value) {
		// Returns true only for a non-null string of at least one character.
		if (value == null || value.length() <= 0) {
			return false;
		}
		return true;
	}

}
