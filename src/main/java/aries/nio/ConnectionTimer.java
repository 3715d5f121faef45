package aries.nio;

import aries.util.ManagedScheduler;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * One repeated job per protocol layer, started with its first connection, that runs the checks
 * of the connections alive at the time; a connection removes its check when it closes.
 */
class ConnectionTimer {
	private final ManagedScheduler scheduler;
	private final Executor executor;
	private final long period;
	private final CopyOnWriteArrayList checks = new CopyOnWriteArrayList();
	private boolean started = false;

	ConnectionTimer(ManagedScheduler scheduler, Executor executor, long period) {
		this.scheduler = scheduler;
		this.executor = executor;
		this.period = period;
	}

	void add(Runnable check) {
		checks.add(check);
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
		}
		scheduler.scheduleRepeatedlyWithTimeBreak((int) period, (int) period, executor, new Runnable() {
			public void run() {
				for (Iterator it = checks.iterator(); it.hasNext();) {
					try {
						((Runnable) it.next()).run();
					} catch (RuntimeException e) {
					}
				}
			}
		});
	}

	void remove(Runnable check) {
		checks.remove(check);
	}
}
