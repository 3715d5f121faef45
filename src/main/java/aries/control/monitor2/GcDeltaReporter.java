/*
 * Sums the collection counts of every garbage collector bean and reports the growth since the
 * previous call under GC_COUNT; lastCount carries the sum between calls. Example: sums of 8, then
 * 10, report 0, then 2.
 */
package aries.control.monitor2;

import aries.control.PerformanceMonitor;
import aries.def.MetricDef;
import aries.runtime.PerformanceData;
import aries.util.JMXManagementFactory;

import java.lang.management.GarbageCollectorMXBean;
import java.util.List;

/**
 * Number of garbage collections (all collectors) since the previous report.
 */
public class GcDeltaReporter implements PerformanceMonitor {
	/**
	 * -1 marks that no sum has been taken yet, so the first report is 0.
	 */
	private long lastCount = -1L;

	public boolean isActive() {
		List beans = JMXManagementFactory.getGarbageCollectorMXBeansOrNull();
		return beans != null && !beans.isEmpty();
	}

	public void recordPerformance(PerformanceData data) {
		List beans = JMXManagementFactory.getGarbageCollectorMXBeansOrNull();
		// Without beans the sample gets no GC_COUNT and lastCount is kept.
		if (beans == null)
			return;

		long count = 0;
		for (int i = 0; i < beans.size(); i++) {
			long c = ((GarbageCollectorMXBean) beans.get(i)).getCollectionCount();
			// A bean gives -1 when its count is undefined; such values are left out of the sum.
			if (c > 0)
				count += c;
		}
		int delta = lastCount < 0 ? 0 : (int) (count - lastCount);
		lastCount = count;
		data.set(MetricDef.GC_COUNT, delta);
	}

	public int getPriority() {
		return 1;
	}
}
