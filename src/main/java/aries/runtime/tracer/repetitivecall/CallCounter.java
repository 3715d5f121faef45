package aries.runtime.tracer.repetitivecall;

/**
 * Call count for one IP within one time-window index.
 */
public class CallCounter {
	short window;
	short count;

	public CallCounter(short window, short count) {
		this.window = window;
		this.count = count;
	}
}
