package aries.control.monitor.jvm;

import aries.base.InternalResourceMonitor;
import aries.control.PerformanceMonitor;
import aries.runtime.PerformanceData;

/**
 * Heap and system memory, in MB, every second, as InternalResourceMonitor (also read by the
 * service dump) gives them.
 */
public class PerformanceRecorder implements PerformanceMonitor {
	// realtime field ids (chosen here next to R401/R402, the CPU figures)
	static final short HEAP_TOTAL = 403;
	static final short HEAP_USED = 404;
	static final short SYSTEM_MEMORY_TOTAL = 405;
	static final short SYSTEM_MEMORY_USED = 406;

	public boolean isActive() {
		return InternalResourceMonitor.getInstance().getHeapTotal() > 0f;
	}

	public void recordPerformance(PerformanceData data) {
		InternalResourceMonitor resources = InternalResourceMonitor.getInstance();
		data.set(HEAP_TOTAL, resources.getHeapTotal());
		data.set(HEAP_USED, resources.getHeapUsed());

		float systemTotal = resources.getSystemMemoryTotal();
		if (systemTotal > 0f) {
			data.set(SYSTEM_MEMORY_TOTAL, systemTotal);
			data.set(SYSTEM_MEMORY_USED, resources.getSystemMemoryUsed());
		}
	}

	public int getPriority() {
		return 1;
	}
}
