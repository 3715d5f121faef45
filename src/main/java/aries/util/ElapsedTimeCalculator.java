/*
 * A cheap, monotonic clock in milliseconds. A task repeated every TICK_MILLIS on the given
 * scheduler and executor refreshes the current time from System.nanoTime, so taking a Mark or
 * its duration only reads a field; durations are exact to a tick and never go backwards when the
 * wall clock is set.
 */
package aries.util;

import java.util.concurrent.Executor;

public class ElapsedTimeCalculator {
	static final int TICK_MILLIS = 10;

	private final long base = System.nanoTime();
	private volatile long nowMillis = 0;

	public ElapsedTimeCalculator(ManagedScheduler scheduler, Executor executor) {
		scheduler.scheduleRepeatedlyWithTimeBreak(TICK_MILLIS, TICK_MILLIS, executor, new Runnable() {
			public void run() {
				nowMillis = (System.nanoTime() - base) / 1000000L;
			}
		});
	}

	public Mark getCurrentMark() {
		final long start = nowMillis;
		return new Mark() {
			public long getDuration() {
				return nowMillis - start;
			}
		};
	}
}
