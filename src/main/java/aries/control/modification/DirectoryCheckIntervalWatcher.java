/*
 * Every three seconds compares the configured directory check interval with the last value seen.
 * When the value changes, it replaces the directory modification executor and runs the processor
 * again, so the processor schedules its job with the new interval.
 */
package aries.control.modification;

import aries.Product;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.NamedThreadFactory;
import aries.control.ControlExecutors;
import aries.control.ControlScheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class DirectoryCheckIntervalWatcher implements Runnable {

	public final static DirectoryCheckIntervalWatcher instance = new DirectoryCheckIntervalWatcher();

	public DirectoryCheckIntervalWatcher() {
	}

	public void run() {
		// The baseline is taken when run starts, so only later edits of the interval cause a
		// restart. The AtomicLong lets the repeating task update it.
		final AtomicLong lastInterval = new AtomicLong(ConfigCache.getLong("resource_modification_directory_check_interval"));
		ControlScheduler.scheduleRepeatedly(0, 3000L, ControlExecutors.directoryStartStopExecutor, new Runnable() {

			public void run() {
				long interval = ConfigCache.getLong("resource_modification_directory_check_interval");
				if (lastInterval.get() != interval) {
					restartDirectoryProcessor();
					lastInterval.set(interval);
					Logger.info("restart DirectoryModificationProcessor caused by check interval modification.");
				}
			}

			private void restartDirectoryProcessor() {
				// The old executor is shut down, and a new single-thread executor is stored in the
				// field before the processor is submitted, because the processor schedules its job
				// on whatever executor this field holds. Example: changing the interval from 60000
				// to 30000 makes the next poll restart the processor and record 30000.
				ControlExecutors.directoryModificationExecutor.shutdownNow();
				ControlExecutors.directoryModificationExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-DirectoryModificationProcessor", 5));
				ControlExecutors.directoryModificationExecutor.execute(DirectoryModificationProcessor.instance);
			}
		});
	}

}
