/*
 * Copies heap and system memory figures from the shared InternalResourceMonitor into each
 * PerformanceData sample: heap figures every time, system figures only when a system total is
 * known.
 */
package aries.control.monitor.jvm;

import aries.base.InternalResourceMonitor;
import aries.control.PerformanceMonitor;
import aries.def.MetricDef;
import aries.runtime.PerformanceData;

/**
 * Heap and system memory, in MB, every second, as InternalResourceMonitor (also read by the
 * service dump) gives them.
 */
public class PerformanceRecorder implements PerformanceMonitor {
	/**
	 * A heap total of zero or below counts as no figures.
	 */
	public boolean isActive() {
		return InternalResourceMonitor.getInstance().getHeapTotal() > 0f;
	}

	public void recordPerformance(PerformanceData data) {
		InternalResourceMonitor resources = InternalResourceMonitor.getInstance();
		data.set(MetricDef.HEAP_TOTAL, resources.getHeapTotal());
		data.set(MetricDef.HEAP_USED, resources.getHeapUsed());

		float systemTotal = resources.getSystemMemoryTotal();
		// With no system total, neither system metric is set in this sample, rather than a zero
		// total being reported.
		if (systemTotal > 0f) {
			data.set(MetricDef.SYSTEM_MEMORY_TOTAL, systemTotal);
			data.set(MetricDef.SYSTEM_MEMORY_USED, resources.getSystemMemoryUsed());
		}
	}

	public int getPriority() {
		return 1;
	}
}
