package aries.control.monitor.jvm;

import aries.control.PerformanceMonitor;
import aries.runtime.PerformanceData;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.ManagementFactory;

/**
 * Class loading counts of the JVM: loaded now, loaded since start, unloaded since start.
 */
public class ClassLoadReporter implements PerformanceMonitor {
	// realtime field ids (chosen here)
	static final short LOADED_CLASSES = 422;
	static final short TOTAL_LOADED_CLASSES = 423;
	static final short UNLOADED_CLASSES = 424;

	public boolean isActive() {
		return ManagementFactory.getClassLoadingMXBean() != null;
	}

	public void recordPerformance(PerformanceData data) {
		ClassLoadingMXBean bean = ManagementFactory.getClassLoadingMXBean();
		data.set(LOADED_CLASSES, bean.getLoadedClassCount());
		data.set(TOTAL_LOADED_CLASSES, (int) bean.getTotalLoadedClassCount());
		data.set(UNLOADED_CLASSES, (int) bean.getUnloadedClassCount());
	}

	public int getPriority() {
		return 1;
	}
}
