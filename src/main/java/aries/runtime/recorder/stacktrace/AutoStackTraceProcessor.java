/*
 * Selects long-running transactions for automatic stack tracing. run schedules a repeating pass on
 * the selector executor. When enable_auto_stack_trace is on, each pass walks the active objects
 * and picks those that have run past the threshold, have not been handled yet and are still
 * registered for their thread. Each one gets a new finish notifier and is handed to a consumer
 * from AutoStackTraceConsumerFactory.
 */
package aries.runtime.recorder.stacktrace;

import aries.Product;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.ExecutorServices;
import aries.runtime.RuntimeScheduler;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.http.TransactionFinisher;
import aries.util.Consumer;

import java.util.Enumeration;

public class AutoStackTraceProcessor implements Runnable {
	public static final AutoStackTraceProcessor INSTANCE = new AutoStackTraceProcessor();

	private final ActiveObjectMeter activeObjects;

	private AutoStackTraceProcessor() {
		this.activeObjects = ActiveObjectMeter.getInstance();
	}

	public void run() {
		Logger.info("I010", Product.NAME + "-StackTraceTakeAndSendingProcessor start");

		RuntimeScheduler.scheduleRepeating(1000, 1000, ExecutorServices.stackTraceTargetSelectorExecutor, new Runnable() {
			public void run() {
				long threshold = ConfigCache.getLong("auto_stack_trace_threshold", 8000);
				// Thresholds of 2000 or more are lowered by 1000, so the default 8000 becomes
				// 7000; smaller ones are kept as they are.
				if (threshold >= 2000) threshold -= 1000;

				collectLongRunning(threshold, AutoStackTraceConsumerFactory.createConsumer(ExecutorServices.stackTraceExecutor, NoOpConsumers.noOpConsumer));
			}
		});
	}

	protected void collectLongRunning(long threshold, Consumer consumer) {
		if (!ConfigCache.getBoolean("enable_auto_stack_trace")) {
            return;
        }
		
        Enumeration enumeration = this.activeObjects.elements();
        
		while (enumeration.hasMoreElements()) {
			ActiveObject object = ((ActiveObject)enumeration.nextElement());
			if (object == null || object.thread == null || object.startTimeMarkOrNull == null)
				continue;
			
			if (object.gotStackTraceByAutoStackTraceFeature) 
				continue;

			long elapsedTime = object.startTimeMarkOrNull.getDuration();
			// A threshold under 1000 disables selection entirely, and elapsed time must exceed the
			// threshold strictly.
			if (threshold < 1000 || elapsedTime <= threshold)
				continue;

			// Objects whose thread no longer maps to an active object are skipped.
			ActiveObject byThread = (ActiveObject)this.activeObjects.get(object.thread);

			if (byThread == null)
				continue;

			object.transactionFinishNotifier = TransactionFinisher.createStopper();

			consumer.consume(object);
		}
	}
}
