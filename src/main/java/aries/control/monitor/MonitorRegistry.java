/*
 * Keeps a lazily created singleton that instantiates a fixed list of monitor classes and holds
 * each active one in a ThrottledMonitor keyed by class name. On each collectMonitors call, it
 * gathers their readings into one realtime record and sends that record at high priority. While
 * registering, an existing wrapper for a class already in the table is reused, so a rebuild keeps
 * that wrapper's throttle state. Collection runs only when the config validation check allows it,
 * and a failure in one monitor does not stop the others.
 */
package aries.control.monitor;

import aries.base.AgentSendPriority;
import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.PerformanceMonitor;
import aries.control.monitor.system.CpuMonitor;
import aries.control.monitor.thread.DeadlockMonitor;
import aries.control.monitor.jvm.ClassLoadReporter;
import aries.control.monitor2.GcDeltaReporter;
import aries.control.monitor2.GcTimeReporter;
import aries.control.monitor2.OutOfMemoryReporter;
import aries.control.monitor.jvm.PerformanceRecorder;
import aries.lang.record.AgentInfoRecord;
import aries.lang.record.RealtimeObjectRecord;
import aries.runtime.PerformanceData;
import aries.runtime.RecordSender;
import aries.runtime.tracer.ErrorReporter;
import aries.util.HashedVector;

import java.security.AccessControlException;

public class MonitorRegistry {
	private static MonitorRegistry instance = null;
	private HashedVector monitors = new HashedVector();

	private MonitorRegistry() {
	}

	/**
	 * Registration runs on the first call only, before the instance is returned.
	 */
	public static MonitorRegistry getInstance() {
		if (instance == null) {
			instance = new MonitorRegistry();
			instance.registerMonitors();
		}
		return instance;
	}

	private void registerMonitors() {

		HashedVector vector = new HashedVector();

		Class[] cs = monitorClasses();
		for (Class c : cs) {
			registerClass(vector, c);
		}

		// The new table replaces the old one in a single assignment, so collectAll, which copies
		// the reference first, sees either the whole old table or the whole new one.
		monitors = vector;
	}

	private void registerClass(HashedVector vector, Class c) {
		String name = c.getName();
		// The lookup is against the current table, so re-registering a class keeps its
		// ThrottledMonitor and therefore its last-run time.
		ThrottledMonitor existing = (ThrottledMonitor) monitors.get(name);
		if (existing == null) {
			registerMonitor(vector, name, c);
		} else {
			vector.put(name, existing);
		}
	}

	private void registerMonitor(HashedVector vector, String name, Class c) {
		PerformanceMonitor monitor = instantiateMonitor(c);
		try {
			// A null monitor, from a failed instantiation, falls to the disabled branch.
			if (monitor != null && monitor.isActive()) {
				vector.put(name, new ThrottledMonitor(monitor));
				reportMonitorEnabled(monitor);
			} else {
				reportMonitorDisabled(monitor);
			}
		} catch (AccessControlException _ace) {
			vector.put(name, new ThrottledMonitor(monitor));
			reportMonitorEnabled(monitor);
		} catch (Exception e1) {
			Logger.info("I001", e1);
		}
	}

	private PerformanceMonitor instantiateMonitor(Class c) {
		try {
			return (PerformanceMonitor) c.newInstance();
		} catch (Exception e) {
			Logger.info("I001", e);
		}
		return null;
	}

	private void reportMonitorDisabled(PerformanceMonitor monitor) {
		// Only CpuMonitor turns its disabled state into an agent info record with "monitor" set to
		// "false"; PerformanceRecorder is skipped silently and any other monitor is just logged.
		if (monitor instanceof CpuMonitor) {
			RecordSender.send(AgentSendPriority.ESSENTIAL_HIGH,
					new AgentInfoRecord(ConfigCache.getInt("agent_id"),
							"monitor", "false"));
		} else if (!(monitor instanceof PerformanceRecorder)) {
			Logger.info("I001", "fail to PerformanceRecorder : " + monitor);
		}
	}

	private void reportMonitorEnabled(PerformanceMonitor monitor) {
		if (monitor instanceof CpuMonitor)
			RecordSender.send(AgentSendPriority.ESSENTIAL_HIGH,
					new AgentInfoRecord(ConfigCache.getInt("agent_id"),
							"monitor", "true"));
	}

	private static Class[] monitorClasses() {
		return new Class[] {
				CpuMonitor.class, GcDeltaReporter.class,
				GcTimeReporter.class, ClassLoadReporter.class,
				OutOfMemoryReporter.class, PerformanceRecorder.class,
				DeadlockMonitor.class,
				aries.control.monitor.thread.ThreadCountMonitor.class };
	}

	public void collectMonitors() {
		if (StrictAssociateBaseConfigValueValidation.enable())
			collectAll();
	}

	private void collectAll() {
		// Reading the field once keeps the whole loop on one table even if registerMonitors swaps
		// it meanwhile.
		HashedVector monitors = this.monitors;
		PerformanceData data = new PerformanceData(
				new RealtimeObjectRecord((byte) 1, ConfigCache.getInt("agent_id")));

		for (int index = 0; index < monitors.size(); index++) {
			collectOne(monitors, data, index);
		}

		// The time is stamped after every monitor has run, and the record is sent only if some
		// monitor added a value, since throttled monitors often skip a round.
		data.getData().setTime(System.currentTimeMillis());
		if (data.getData().size() > 0)
			RecordSender.send(AgentSendPriority.ESSENTIAL_HIGH, data.getData());
	}

	private void collectOne(HashedVector vector, PerformanceData data, int i) {
		// An AccessControlException is dropped silently; any other throwable is reported and the
		// loop goes on to the next monitor.
		try {
			ThrottledMonitor mon = (ThrottledMonitor) vector.get(i);
			mon.collect(data);
		} catch (AccessControlException e) {
		} catch (Throwable t) {
			ErrorReporter.report(Thread.currentThread(), t, true);
		}
	}
}
