/*
 * Runs tasks later on an executor chosen by the caller, while one daemon scheduler thread only
 * keeps time. scheduleRepeating schedules the next run after each run ends, so interval counts
 * from the end of one run, not its start. scheduleLimited works the same way but stops after limit
 * runs or once the stopper reports a request.
 */
package aries.runtime;

import aries.Product;
import aries.nio.Stopper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RuntimeScheduler {

    private final static ScheduledExecutorService SCHEDULER;

    static {
        SCHEDULER = Executors.newScheduledThreadPool(1,
                NamedThreadFactory.newThreadFactory(Product.NAME + "-RuntimeModuleScheduler", Thread.NORM_PRIORITY));
    }

    /**
     * The scheduler thread only hands the task to executor, so a slow task does not delay other
     * timers.
     */
    private static void scheduleDelayed(final long delay, final Executor executor, final Runnable task) {
        SCHEDULER.schedule(new Runnable() {
            @Override
            public void run() {
                executor.execute(task);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public static void scheduleRepeating(final long delay, final long interval, final Executor executor, final Runnable task) {
        scheduleDelayed(delay, executor, new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Being in finally keeps the chain going even when the task throws; nothing in
                    // this method ends it.
                    scheduleDelayed(interval, executor, this);
                }
            }
        });
    }

    public static void scheduleLimited(final long interval, final int limit, final Executor executor, final Runnable task, final Stopper stopper) {
        final AtomicInteger runCount = new AtomicInteger(0);
        scheduleDelayed(0, executor, new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Example: limit 3 runs at once, then twice more, each an interval after the
                    // previous run ends. A limit of 0 or 1 still gives one run, because the check
                    // comes after the first run.
                    if (runCount.incrementAndGet() < limit && !stopper.isRequested()) {
                        scheduleDelayed(interval, executor, this);
                    }
                }
            }
        });
    }
}
