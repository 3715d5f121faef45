/*
 * Immutable snapshot of one thread at a given time. It holds the thread's stack trace as integer
 * entries, its state, a kind byte and its CPU time.
 */
package aries.runtime.stackrec;

import aries.util.VarargsToString;

import java.util.ArrayList;
import java.util.List;

public class ThreadStackRecord {

	public final long time;
	public final int threadId;
	public final Integer[] stackTrace;
	public final int state;
	public final byte kind;
	public final long cpuTime;

	public ThreadStackRecord(long time, int threadId, Integer[] stackTrace, int state, byte kind, long cpuTime) {
		this.time = time;
		this.threadId = threadId;
		this.stackTrace = stackTrace;
		this.state = state;
		this.kind = kind;
		this.cpuTime = cpuTime;
	}

	/**
	 * Lists the time, thread id, entry count, each entry, state, kind and CPU time, in that order.
	 * Throws if stackTrace or any of its entries is null.
	 */
	@Override
	public String toString() {
		List<String> items = new ArrayList<String>();
		items.add(Long.toString(time));
		items.add(Integer.toString(threadId));
		final int length = stackTrace.length;
		items.add("stacktrace=#" + length); // number of stack trace entries
		for (int i = 0; i < length; i++) {
			items.add(Integer.toString(stackTrace[i].intValue())); // stack trace
		}
		items.add(Integer.toString(state));
		items.add(Byte.toString(kind));
		items.add(Long.toString(cpuTime));
		return VarargsToString.toString(items.toArray(new String[0]));
	}
}
