/*
 * Raises an error on a transaction whose message is its thread's current name and stack, with code
 * 1100 when erroredList is set and 1101 otherwise.
 */
package aries.runtime.tracer;

import aries.base.ThreadStack;

public class ThreadDumpErrorRaiser {

	public static void raiseThreadDump(ActiveObject ac, boolean erroredList, boolean overwrite) {
		if (ac == null) {
			return;
		}
		ActiveObjectErrorRaiser.raise(ac, erroredList ? (short) 1100 : (short) 1101,
				buildThreadDump(ac), overwrite);
	}

	/**
	 * Gives an empty string when the transaction has no thread, and raise still sends a record for
	 * it.
	 */
	private static String buildThreadDump(ActiveObject ac) {
		StringBuilder builder = new StringBuilder();
		if (ac.thread != null) {
			builder.append("Thread: ");
			builder.append(ac.thread.getName());
			builder.append("\n");
			builder.append(ThreadStack.toString(ac.thread.getStackTrace()));
		}
		return builder.toString();
	}

	
}
