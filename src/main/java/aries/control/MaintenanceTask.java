/*
 * Runs a maintenance loop on the thread that runs it, until that thread is interrupted. Each cycle
 * collects monitors, collects buckets, triggers modules, and then sleeps one second. An interrupt
 * sets the flag again so that the loop ends. Any other failure is reported and the loop continues;
 * a failure before the sleep skips it, so the next cycle starts at once.
 */
package aries.control;

import aries.base.ModuleManager;
import aries.base.log.Logger;
import aries.base.vm.BucketManager;
import aries.control.monitor.MonitorRegistry;
import aries.runtime.tracer.ErrorReporter;

public class MaintenanceTask implements Runnable {

    private static final MaintenanceTask INSTANCE = new MaintenanceTask();
    private static final long SLEEP_INTERVAL_MS = 1000L;

    private MaintenanceTask() {
    }

    public static MaintenanceTask getInstance() {
        return INSTANCE;
    }

    public void run() {
        Logger.info("I010", Thread.currentThread().getName() + " start");
        while (!Thread.currentThread().isInterrupted())
            runMaintenanceCycle();
        Logger.info("I010", Thread.currentThread().getName() + " stop");
    }

    private void runMaintenanceCycle() {
        try {
            MonitorRegistry.getInstance().collectMonitors();
            BucketManager.gc();
            ModuleManager.trigger();
            Thread.sleep(SLEEP_INTERVAL_MS);
        } catch (InterruptedException interrupted) {
            Logger.debug("I010", Thread.currentThread().getName() + " " + interrupted.getMessage());
            Thread.currentThread().interrupt();
        } catch (Throwable oops) {
            ErrorReporter.report(Thread.currentThread(), oops, true);
        }
    }
}
