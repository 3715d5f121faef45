/*
 * Stores the daemon, live and total-started thread counts from the thread MXBean as values 410,
 * 411 and 412, skipping when the bean is unavailable; priority 1 limits this to once per second.
 */
package aries.control.monitor.thread;

import aries.control.PerformanceMonitor;
import aries.runtime.PerformanceData;
import aries.util.JMXManagementFactory;

import java.lang.management.ThreadMXBean;

public class ThreadCountMonitor implements PerformanceMonitor {
	public boolean isActive() {
		return true;
	}

	public void recordPerformance(PerformanceData data) {
		ThreadMXBean threadBean = JMXManagementFactory.getThreadMXBeanOrNull();
		if (threadBean == null)
			return;

		data.set((short) 410, threadBean.getDaemonThreadCount());
		data.set((short) 411, threadBean.getThreadCount());
		data.set((short) 412, threadBean.getTotalStartedThreadCount());
	}

	public int getPriority() {
		return 1;
	}
}
