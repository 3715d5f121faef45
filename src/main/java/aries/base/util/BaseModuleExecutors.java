package aries.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import aries.Product;

/**
 * Executors of the base layer.
 */
public class BaseModuleExecutors {

	/** starts the runtime module away from the class transformation that asks for it */
	public static final ExecutorService moduleStarter = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, Product.NAME + "-ModuleStarter");
			t.setDaemon(true);
			return t;
		}
	});

	public static void shutdownNowAll() {
		moduleStarter.shutdownNow();
	}
}
