/*
 * Runs jobs on an executor at times kept by a scheduled executor, so a long job never holds the
 * scheduler's thread.
 */
package aries.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ManagedScheduler {
	private final ScheduledExecutorService scheduler;

	public ManagedScheduler(ScheduledExecutorService scheduler) {
		this.scheduler = scheduler;
	}

	/** runs job on executor after initialDelay ms, then again timeBreak ms after each run ends */
	public void scheduleRepeatedlyWithTimeBreak(int initialDelay, final int timeBreak, final Executor executor, final Runnable job) {
		scheduler.schedule(new Runnable() {
			public void run() {
				executor.execute(new Runnable() {
					public void run() {
						try {
							job.run();
						} finally {
							scheduleRepeatedlyWithTimeBreak(timeBreak, timeBreak, executor, job);
						}
					}
				});
			}
		}, initialDelay, TimeUnit.MILLISECONDS);
	}

	/** runs job on executor every period ms, each run timed from the end of the one before */
	public void scheduleFinishJob(long period, Executor executor, Runnable job) {
		scheduleRepeatedlyWithTimeBreak((int) period, (int) period, executor, job);
	}
}
