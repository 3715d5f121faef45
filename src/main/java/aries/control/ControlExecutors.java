/*
 * Holds the agent's shared executors, each with its own named thread factory and priority, and
 * stops all of them together. Every executor except workerExecutor has a single thread, so tasks
 * given to one of those run one at a time in submission order. workerExecutor has two threads, so
 * two tasks can run at once. ConfigController uses it for background retries of the instance id
 * file write. shutdownAll calls shutdownNow on all nine executors.
 */
package aries.control;

import aries.Product;
import aries.runtime.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * <pre>
 * Executer FrameWork
 * </pre>
 */
public class ControlExecutors {
    public static final ExecutorService controlModuleExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-ControlModuleProcessor", Thread.MAX_PRIORITY));
    public static final ExecutorService redefineExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-RedefineProcessor", Thread.NORM_PRIORITY));
    public static final ExecutorService dataServerConnectingExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-DataServerConnectingThread", Thread.MAX_PRIORITY));
    /**
     * Two threads: a long-running task such as the instance id retry loop leaves one thread free
     * for other work.
     */
    public static final ExecutorService workerExecutor = Executors.newFixedThreadPool(2, NamedThreadFactory.newThreadFactory(Product.NAME + "-WorkerProcessor", Thread.NORM_PRIORITY));
    public static final ExecutorService extractDeployExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-ExtractDeployTargetProcessor", Thread.NORM_PRIORITY));
    public static final ExecutorService heavyProcessExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-HeavyProcessProcessor", Thread.NORM_PRIORITY));
    public static final ExecutorService directoryStartStopExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-DirectoryModificationProcessorStartStopper", Thread.NORM_PRIORITY));
    /**
     * Not final, so it can be replaced; shutdownAll stops whichever executor the field holds at
     * that moment.
     */
    public static ExecutorService directoryModificationExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-DirectoryModificationProcessor", Thread.NORM_PRIORITY));
    public static final ExecutorService directoryModificationSender = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-DirectoryModificationSender", Thread.NORM_PRIORITY));

    /**
     * <pre>
     * shutdownNow
     * </pre>
     */
    public static void shutdownAll() {
        // shutdownNow interrupts running tasks and discards queued ones.
        controlModuleExecutor.shutdownNow();
        redefineExecutor.shutdownNow();
        dataServerConnectingExecutor.shutdownNow();
        extractDeployExecutor.shutdownNow();
        heavyProcessExecutor.shutdownNow();
        directoryStartStopExecutor.shutdownNow();
        directoryModificationExecutor.shutdownNow();
        directoryModificationSender.shutdownNow();
        workerExecutor.shutdownNow();
    }
}
