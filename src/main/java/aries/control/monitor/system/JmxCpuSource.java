/*
 * Derives CPU percentages from platform MXBeans. It looks up getSystemLoadAverage and
 * getProcessCpuTime reflectively on the OS bean's runtime class, and a missing method makes the
 * matching getter return -1. Process usage is a delta between calls, so the first call only sets
 * the baseline and returns 0. System usage is the load average scaled per processor, and the
 * details array is never written.
 */
package aries.control.monitor.system;

import aries.base.log.Logger;
import aries.base.util.ClassUtility;
import aries.util.JMXManagementFactory;

import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Method;

public class JmxCpuSource implements CpuSource {
	private OperatingSystemMXBean osBean = JMXManagementFactory
			.getOperatingSystemMXBeanOrNull();
	private RuntimeMXBean runtimeBean = JMXManagementFactory
			.getRuntimeMXBeanOrNull();
	
	private Method loadAverageMethod = null;
	private Method processCpuTimeMethod = null;
	private int cpuCount = 1;
	private long lastUptime, lastCpuTime;

	public JmxCpuSource() {
		try {
			if (osBean != null) {
				// cpu count.
				cpuCount = osBean.getAvailableProcessors();

				loadAverageMethod = ClassUtility.getMethodOrNull(osBean
						.getClass(), "getSystemLoadAverage");

				// process cpu time.
				processCpuTimeMethod = ClassUtility.getMethodOrNull(osBean
						.getClass(), "getProcessCpuTime");
			}
		} catch (Exception e) {
			Logger.info("I003", e);
		}
	}

	/**
	 * @see aries.control.monitor.system.CpuSource#getProcessCpuPercent()
	 */
	public float getProcessCpuPercent() {
		if (processCpuTimeMethod == null || runtimeBean == null) {
			return -1f;
		}

		try {
			long currUptime = runtimeBean.getUptime();
			long currCpuTime = (Long) processCpuTimeMethod.invoke(osBean);

			// A zero lastUptime marks that no baseline exists yet.
			if (this.lastUptime == 0) {
				this.lastCpuTime = currCpuTime;
				this.lastUptime = currUptime;
				return 0f;
			}

			double diffUptime = currUptime - lastUptime;
			double diffCpuTime = currCpuTime - lastCpuTime;

			// UPDATE
			this.lastCpuTime = currCpuTime;
			this.lastUptime = currUptime;
			// Uptime is in ms and CPU time in ns, so this equals ns / (ms * 1e6 * cpus) * 100; for
			// example, 1e9 ns over 1000 ms on 2 CPUs gives 1e9 / (1000 * 10000 * 2) = 50, and
			// results are capped at 99.
			double percent = (diffCpuTime / (diffUptime * 10000.0 * cpuCount));
			return (float) Math.min(99, percent);

		} catch (Exception e) { // never throw exception (guarantee)
			Logger.info("I001", e.getMessage());
			return -1f;
		}

	}

	/**
	 * @see aries.control.monitor.system.CpuSource#getSystemCpuPercent(float[])
	 */
	public float getSystemCpuPercent(float[] details) {
		if (loadAverageMethod == null) {
			return -1f;
		}

		try {
			Number loadAverage = (Number) loadAverageMethod.invoke(osBean);
			// A negative load average means the platform has none, so -1 is returned.
			if (loadAverage.intValue() < 0) {
				return -1f;
			}

			// For example, a load of 3.0 on 4 CPUs gives 75, and a load above the CPU count is
			// capped at 100.
			float percent = (loadAverage.floatValue() * 100) / cpuCount;
			return percent > 100f ? 100f : percent;
		} catch (Exception e) { // never throw exception (guarantee)
			Logger.info("I001", e.getMessage());
			return -1f;
		}

	}

}
