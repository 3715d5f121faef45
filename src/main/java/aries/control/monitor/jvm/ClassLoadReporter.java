/*
 * Writes the JVM's three class loading counts into each PerformanceData sample, read from the
 * platform ClassLoadingMXBean.
 */
package aries.control.monitor.jvm;

import aries.control.PerformanceMonitor;
import aries.def.MetricDef;
import aries.runtime.PerformanceData;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.ManagementFactory;

/**
 * Class loading counts of the JVM: loaded now, loaded since start, unloaded since start.
 */
public class ClassLoadReporter implements PerformanceMonitor {
	/**
	 * Active only while the platform class loading bean is available.
	 */
	public boolean isActive() {
		return ManagementFactory.getClassLoadingMXBean() != null;
	}

	public void recordPerformance(PerformanceData data) {
		ClassLoadingMXBean bean = ManagementFactory.getClassLoadingMXBean();
		data.set(MetricDef.LOADED_CLASSES, bean.getLoadedClassCount());
		// The total and unloaded counts are longs cast to int, so a count past Integer.MAX_VALUE
		// wraps to a negative value.
		data.set(MetricDef.TOTAL_LOADED_CLASSES, (int) bean.getTotalLoadedClassCount());
		data.set(MetricDef.UNLOADED_CLASSES, (int) bean.getUnloadedClassCount());
	}

	public int getPriority() {
		return 1;
	}
}
