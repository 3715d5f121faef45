/*
 * Sums the collection time of every garbage collector bean and reports the growth since the
 * previous call under GC_TIME; lastTime carries the sum between calls. Example: sums of 150, then
 * 180 ms, report 0, then 30.
 */
package aries.control.monitor2;

import aries.control.PerformanceMonitor;
import aries.def.MetricDef;
import aries.runtime.PerformanceData;
import aries.util.JMXManagementFactory;

import java.lang.management.GarbageCollectorMXBean;
import java.util.List;

/**
 * Time in ms spent in garbage collection (all collectors) since the previous report.
 */
public class GcTimeReporter implements PerformanceMonitor {
	/**
	 * -1 marks that no sum has been taken yet, so the first report is 0.
	 */
	private long lastTime = -1L;

	public boolean isActive() {
		List beans = JMXManagementFactory.getGarbageCollectorMXBeansOrNull();
		return beans != null && !beans.isEmpty();
	}

	public void recordPerformance(PerformanceData data) {
		List beans = JMXManagementFactory.getGarbageCollectorMXBeansOrNull();
		// Without beans the sample gets no GC_TIME and lastTime is kept.
		if (beans == null)
			return;

		long time = 0;
		for (int i = 0; i < beans.size(); i++) {
			long t = ((GarbageCollectorMXBean) beans.get(i)).getCollectionTime();
			// A bean gives -1 when its time is undefined; such values are left out of the sum.
			if (t > 0)
				time += t;
		}
		int delta = lastTime < 0 ? 0 : (int) (time - lastTime);
		lastTime = time;
		data.set(MetricDef.GC_TIME, delta);
	}

	public int getPriority() {
		return 1;
	}
}
