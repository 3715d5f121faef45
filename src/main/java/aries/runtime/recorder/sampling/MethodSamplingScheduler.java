/*
 * Registers a repeating check that rereads the sampling settings, tears the sampler down when they
 * change, and reschedules MethodSamplingTask whenever sampling is enabled with a period of at
 * least 100 and no task is running.
 */
package aries.runtime.recorder.sampling;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.ExecutorServices;
import aries.runtime.RuntimeScheduler;

import java.util.concurrent.atomic.AtomicLong;

public class MethodSamplingScheduler {

	public static void start() {

		final AtomicLong currentPeriod = new AtomicLong(ConfigCache.getLong("method_sampling_period"));

		RuntimeScheduler.scheduleRepeating(1000, 3000, ExecutorServices.periodicalExecutorManagerExecutor, new Runnable() {
			public void run() {
				boolean enable = ConfigCache.getBoolean("enable_method_sampling");
				long newPeriod = ConfigCache.getLong("method_sampling_period");

				if (shouldRestart(enable, newPeriod, currentPeriod.longValue())) {
					currentPeriod.set(newPeriod);
					if (!isPeriodValid(newPeriod))
						Logger.info("method sampling period configured under 100ms(current=" + newPeriod + ")");
				}

				if (enable && isPeriodValid(newPeriod) && !MethodSamplingTask.running) {
					MethodSamplingTask.reschedule();
				}
			}
		});
	}

	
	private static boolean isPeriodValid(long newPeriod) {
		return newPeriod >= 100;
	}

	static boolean shouldRestart(boolean enable, long newPeriod, long currentPeriod) {
		// Nothing restarts when the period is unchanged and sampling is either enabled or already
		// stopped. A period change, or disabling while running, restarts the sampler executor,
		// marks the task stopped and clears gathered statistics, so the check in run reschedules
		// with the new period.
		if (currentPeriod == newPeriod && (enable || !MethodSamplingTask.running)) return false;
		ExecutorServices.restartMethodPerformanceSampler();
		MethodSamplingTask.running = false;
		MethodSamplingRegistry.reset();
		return true;
	}
}
