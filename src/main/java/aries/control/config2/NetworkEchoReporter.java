/*
 * Logs how many bytes were enqueued against those still pending, but only if the echo-status
 * property was true when the class loaded. The counters are cleared after each report.
 */
package aries.control.config2;

import aries.base.log.Logger;
import aries.control.ThreadPools;

public class NetworkEchoReporter {
    private static final boolean statusEnabled = Boolean.parseBoolean(SendQueues.getPropertyOrDefault("jennifer.unofficial.echo.network.status", "false"));

    static volatile long enqueuedBytes = 0;
    static volatile long pendingBytes = 0;

    static void scheduleEchoReport() {
        if (statusEnabled) {
            ThreadPools.fastNetworkScheduler.scheduleFinishJob(1000L, ThreadPools.sequentialIOExecutor, new Runnable() {
                public void run() {
                    long enqueued = enqueuedBytes;
                    long total = enqueued + pendingBytes;
                    // Example: 300 enqueued and 700 pending give 300 of 1,000 bytes, 30.0%. With
                    // no traffic at all the ratio is reported as 100%.
                    double enqueuedRatio = (total > 0) ?  ((double) enqueued / (double) total) : 1.0d;

                    Logger.info(String.format("Enque %,d / %,d Bytes (%.1f%%)", enqueued, total, 100.0d * enqueuedRatio));

                    enqueuedBytes = 0;
                    pendingBytes = 0;
                }
            });
        }
    }
}
