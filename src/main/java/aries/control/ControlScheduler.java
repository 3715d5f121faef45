/*
 * Runs tasks after a delay and repeats them, using one scheduler thread that only hands each task
 * to a caller-given executor, so slow tasks never hold up the timer. A repeated task is scheduled
 * again only after its run finishes, which gives a fixed gap between runs rather than a fixed
 * rate.
 */
package aries.control;

import aries.Product;
import aries.runtime.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ControlScheduler {

    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, NamedThreadFactory.newThreadFactory(Product.NAME + "-ControlModuleScheduler", Thread.NORM_PRIORITY));

    private ControlScheduler() {
    }

    private static void scheduleDelayed(final long delay, final Executor executor, final Runnable r) {
        scheduler.schedule(new Runnable() {
            @Override public void run() {
                executor.execute(r);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Example: delay 0, interval 5000, and a task taking 1000 ms starts at about 0, 6000 and
     * 12000. The finally block keeps the repetition going even when the task throws. The wrapper
     * reschedules itself through this.
     */
    public static void scheduleRepeatedly(final long delay, final long interval, final Executor executor, final Runnable r) {
        scheduleDelayed(delay, executor, new Runnable() {
            @Override public void run() {
                try {
                    r.run();
                } finally {
                    scheduleDelayed(interval, executor, this);
                }
            }
        });
    }
}
