package aries.runtime.recorder.sampling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aries.base.config.ConfigCache;
import aries.runtime.ExecutorServices;

import java.util.List;

import org.junit.Test;

public class MethodSamplingSchedulerTest {

	/** a sampler that never ran is not shut down, so enabling it later still works */
	@Test
	public void noRestartWhileUnchangedOrNeverStarted() {
		boolean running = MethodSamplingTask.running;
		MethodSamplingTask.running = false;
		assertFalse(MethodSamplingScheduler.shouldRestart(false, 100, 100));
		assertFalse(MethodSamplingScheduler.shouldRestart(true, 100, 100));
		assertFalse(ExecutorServices.methodPerformanceSamplerExecutor.isShutdown());
		MethodSamplingTask.running = running;
	}

	/** a period change while sampling runs stops it on a live executor, so the next tick starts it again */
	@Test
	public void periodChangeLeavesSamplingRestartable() {
		boolean running = MethodSamplingTask.running;
		MethodSamplingTask.running = true;
		assertTrue(MethodSamplingScheduler.shouldRestart(true, 200, 100));
		assertFalse(MethodSamplingTask.running);
		assertFalse(ExecutorServices.methodPerformanceSamplerExecutor.isShutdown());
		MethodSamplingTask.running = running;
	}

	/** with sampling on, the methods a busy thread runs show up in the statistics */
	@Test
	public void samplingCollectsTheMethodsOfRunningThreads() throws Exception {
		ConfigCache.put("enable_method_sampling", true);
		ConfigCache.put("method_sampling_period", 100);
		ConfigCache.put("method_sampling_thread_name_filter", "sampled");
		ConfigCache.put("method_sampling_class_prefix", new String[] { getClass().getName() });
		Thread busy = new Thread(new Runnable() {
			public void run() {
				spin();
			}
		}, "sampled");
		busy.setDaemon(true);
		busy.start();

		MethodSamplingTask.reschedule();
		Thread.sleep(800);
		busy.interrupt();

		boolean found = false;
		List stats = MethodSamplingRegistry.snapshot();
		for (int i = 0; i < stats.size(); i++) {
			found |= String.valueOf(stats.get(i)).contains("spin");
		}
		assertTrue(String.valueOf(stats), found);
	}

	static void spin() {
		while (!Thread.currentThread().isInterrupted()) {
			Math.sqrt(System.nanoTime());
		}
	}
}
