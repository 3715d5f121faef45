package aries.control;

import aries.Product;
import aries.runtime.NamedThreadFactory;
import aries.util.ManagedScheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * This class is a utility class having various thread pool. It should be used
 * internal method on control module.
 */
public class ThreadPools {

	private ThreadPools() {
	}

	/**
	 * Single-threaded scheduler for network jobs expected to be done
	 * immediately.
	 */
	public static final ManagedScheduler fastNetworkScheduler = 
	new ManagedScheduler(
		Executors.newSingleThreadScheduledExecutor(
				NamedThreadFactory.newThreadFactory(
				Product.NAME + "-SchedulerForFastNetworkJob", Thread.MAX_PRIORITY)));

	/**
	 * Thread pool to be used for running task involving network communication
	 */
	public static final Executor networkIOExecutor = Executors.newCachedThreadPool(
			NamedThreadFactory.newThreadFactory(
					Product.NAME + "-NetworkIOProcessor", Thread.MAX_PRIORITY));

	/**
	 * Thread pool of three threads for fast timer jobs.
	 */
	public static final Executor fastTimerExecutor = Executors.newFixedThreadPool(3,
			NamedThreadFactory.newThreadFactory(
					Product.NAME + "-FastTimerJobProcessor", Thread.MAX_PRIORITY));

	/**
	 * Thread pool to be used for running task required sequential access.
	 */
	public static final Executor sequentialIOExecutor = Executors.newSingleThreadExecutor(
			NamedThreadFactory.newThreadFactory(
					Product.NAME + "-SequentialIOJobProcessor", Thread.NORM_PRIORITY));
}
