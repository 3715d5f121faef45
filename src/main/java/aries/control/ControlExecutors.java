package aries.control;

import aries.Product;
import aries.base.util.AgentThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * <pre>
 * Executer FrameWork
 * </pre>
 */
public class ControlExecutors {
    public static final ExecutorService controlModuleExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-ControlModuleProcessor", Thread.MAX_PRIORITY));
    public static final ExecutorService redefineExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-RedefineProcessor", Thread.NORM_PRIORITY));
    public static final ExecutorService dataServerConnectingExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-DataServerConnectingThread", Thread.MAX_PRIORITY));
    public static final ExecutorService workerExecutor = Executors.newFixedThreadPool(2, AgentThreadFactory.createFactory(Product.NAME + "-WorkerProcessor", Thread.NORM_PRIORITY));
    public static final ExecutorService extractDeployExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-ExtractDeployTargetProcessor", Thread.NORM_PRIORITY));
    public static final ExecutorService heavyProcessExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-HeavyProcessProcessor", Thread.NORM_PRIORITY));
    public static final ExecutorService directoryStartStopExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-DirectoryModificationProcessorStartStopper", Thread.NORM_PRIORITY));
    public static ExecutorService directoryModificationExecutor = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-DirectoryModificationProcessor", Thread.NORM_PRIORITY));
    public static final ExecutorService directoryModificationSender = Executors.newSingleThreadExecutor(AgentThreadFactory.createFactory(Product.NAME + "-DirectoryModificationSender", Thread.NORM_PRIORITY));

    /**
     * <pre>
     * shutdownNow
     * </pre>
     */
    public static void shutdownAll() {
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
