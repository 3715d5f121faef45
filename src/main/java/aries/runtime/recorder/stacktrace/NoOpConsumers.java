/*
 * Supplies a consumer that casts its input to ActiveObject and otherwise ignores it.
 */
package aries.runtime.recorder.stacktrace;

import aries.runtime.tracer.ActiveObject;
import aries.util.Consumer;

public class NoOpConsumers {
	public static final Consumer noOpConsumer = new Consumer() {
		public void ignore(ActiveObject obj) {}
		public void consume(Object obj) {
			ignore((ActiveObject)obj);
		}
	};

}
