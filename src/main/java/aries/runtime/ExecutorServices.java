/*
 * Creates the agent's background executors as static fields when the class is first used. Each one
 * uses a single named daemon thread from NamedThreadFactory, so the tasks of one executor run one
 * at a time in submission order. All are final except the method performance sampler, which is
 * volatile so that restartMethodPerformanceSampler can swap it. shutdownAll stops every executor
 * with shutdownNow.
 */
package aries.runtime;

import aries.Product;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ExecutorServices {
    /**
     * The performance recorder, active service summary and elapsed-time executors run at
     * MAX_PRIORITY; the others use NORM_PRIORITY.
     */
    public final static ExecutorService performanceRecorderExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-PerformanceRecorderManager", Thread.MAX_PRIORITY));
    public final static ExecutorService activeServiceSummaryExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-ActiveServiceSummary", Thread.MAX_PRIORITY));
    public final static ExecutorService jmxDataSourceRecorderExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-JMXDataSourceRecorder", Thread.NORM_PRIORITY));
    public final static ExecutorService threadAutoKillExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-ThreadAutoKillWorker", Thread.NORM_PRIORITY));
    public final static ExecutorService threadDumpExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-ThreadDumpProcessor", Thread.NORM_PRIORITY));
    public final static ExecutorService serviceDumpExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-ServiceDumpProcessor", Thread.NORM_PRIORITY));
    public final static ExecutorService autoMethodProfilerExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-AutoMethodProfilerStartStop", Thread.NORM_PRIORITY));
    public final static ExecutorService stackTraceTargetSelectorExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-StackTraceTargetSelector", Thread.NORM_PRIORITY));
    public final static ExecutorService stackTraceExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-StackTraceProcessor", Thread.NORM_PRIORITY));
    /**
     * Volatile so that threads see the replacement executor as soon as
     * restartMethodPerformanceSampler assigns it.
     */
    public static volatile ExecutorService methodPerformanceSamplerExecutor = newMethodPerformanceSamplerExecutor();
    public final static ExecutorService periodicalExecutorManagerExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-PeriodicalExecutorStartStopManager", Thread.NORM_PRIORITY));
    public final static ExecutorService activeServiceDumpExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-ActiveServiceDumpProcessor", Thread.NORM_PRIORITY));
    /**
     * The only scheduled executor here, for tasks that must wait before they run.
     */
    public final static ScheduledExecutorService lazyProfilerExecutor = Executors.newSingleThreadScheduledExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-LazyProfiler", Thread.NORM_PRIORITY));
    public final static ExecutorService elapsedTimeExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-ElapsedTimeCalculator", Thread.MAX_PRIORITY));

    /**
     * shutdownNow interrupts running work and drops queued tasks. Anyone still holding the old
     * reference gets rejected submissions, so callers must read the field again.
     */
    public static void restartMethodPerformanceSampler() {
        methodPerformanceSamplerExecutor.shutdownNow();
        methodPerformanceSamplerExecutor = newMethodPerformanceSamplerExecutor();
    }

    private static ExecutorService newMethodPerformanceSamplerExecutor() {
        return Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(Product.NAME + "-MethodPerformanceSampler", Thread.NORM_PRIORITY));
    }

    /**
     * After this, the final executors cannot take work again; only the sampler can be replaced,
     * through restartMethodPerformanceSampler.
     */
    static void shutdownAll(){
        performanceRecorderExecutor.shutdownNow();
        activeServiceSummaryExecutor.shutdownNow();
        jmxDataSourceRecorderExecutor.shutdownNow();
        threadAutoKillExecutor.shutdownNow();
        threadDumpExecutor.shutdownNow();
        serviceDumpExecutor.shutdownNow();
        autoMethodProfilerExecutor.shutdownNow();
        stackTraceTargetSelectorExecutor.shutdownNow();
        stackTraceExecutor.shutdownNow();
        activeServiceDumpExecutor.shutdownNow();
        methodPerformanceSamplerExecutor.shutdownNow();
        periodicalExecutorManagerExecutor.shutdownNow();
        lazyProfilerExecutor.shutdownNow();
        elapsedTimeExecutor.shutdownNow();
    }
}
