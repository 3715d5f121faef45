/*
 * Reads the sampling period and enable flag and, when enabled with a period of at least 100,
 * schedules a repeating capture of every thread's stack on the sampler executor, feeding
 * MethodSamplingRegistry.recorder; running records whether such a schedule was made.
 */
package aries.runtime.recorder.sampling;

import aries.base.config.ConfigCache;
import aries.runtime.ExecutorServices;
import aries.runtime.RuntimeScheduler;
import aries.runtime.recorder.stacktrace.ThreadStackCollector;

public class MethodSamplingTask {

	public static long period = ConfigCache.getLong("method_sampling_period");
	
	static boolean running = false;
	
	public static void reschedule() {
		period = ConfigCache.getLong("method_sampling_period");
		
		boolean enabled = ConfigCache.getBoolean("enable_method_sampling");
		boolean validPeriod = period >= 100;
		
		if (enabled && validPeriod) {
			RuntimeScheduler.scheduleRepeating(period, period, ExecutorServices.methodPerformanceSamplerExecutor, new Runnable() {
				public void run() {
					ThreadStackCollector.collectStacks(Thread.getAllStackTraces(), MethodSamplingRegistry.recorder);
				}
			});
			
			running = true;
		} else {
			running = false;
		}
	}
}
