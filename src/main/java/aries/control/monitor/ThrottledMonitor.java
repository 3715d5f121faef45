/*
 * Wraps one PerformanceMonitor and runs its recordPerformance only after at least getPriority
 * seconds have passed since its last run, so the shared collection loop can call collect often.
 */
package aries.control.monitor;

import aries.control.PerformanceMonitor;
import aries.runtime.PerformanceData;

public class ThrottledMonitor {
	private final PerformanceMonitor monitor;
	private long lastRunMillis;

	public ThrottledMonitor(PerformanceMonitor monitor) {
		this.monitor = monitor;
	}

	public boolean isEnabled() {
		return monitor.isActive();
	}

	public void collect(PerformanceData data) {
		int interval = monitor.getPriority();
		// A negative interval becomes one second, and zero runs on every call; for example,
		// priority 30 means 30000 ms between runs, and the first call always runs because
		// lastRunMillis starts at 0.
		if (interval < 0)
			interval = 1;

		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - this.lastRunMillis >= interval * 1000) {
			this.lastRunMillis = currentTimeMillis;
			this.monitor.recordPerformance(data);
		}
	}
}
