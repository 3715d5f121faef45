/*
 * Holds one transaction's sampled stack as final fields: a transaction id, an array of stack trace
 * hashes, and application, thread, collection-unit and agent-time values. The five-argument
 * constructor sets agentCollectTimeOrZero to 0, and the six-argument one takes it from the caller.
 * toString flattens every field, hashes included, into a string list for VarargsToString.
 */
package aries.lang.record;

import aries.util.VarargsToString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StackTrace implements Serializable {
	public final long transactionId;
	public final int applicationNameKeyOrZero;
	public final int[] stackTraceHashs;
	public final int threadNameHashOrZero;
	public final byte collectionUnitOrZero;
	public final long agentCollectTimeOrZero;

	public StackTrace(final long transactionId, final int applicationNameKeyOrZero, final int[] stackTraceHashs,
			final int threadNameHashOrZero, final byte collectionUnitOrZero) {
		this.transactionId = transactionId;
		this.applicationNameKeyOrZero = applicationNameKeyOrZero;
		// The array is stored as passed, not copied, so later changes to the caller's array show
		// here; toString needs it to be non-null.
		this.stackTraceHashs = stackTraceHashs;
		this.threadNameHashOrZero = threadNameHashOrZero;
		this.collectionUnitOrZero = collectionUnitOrZero;
		this.agentCollectTimeOrZero = 0;
	}

	public StackTrace(final long transactionId, final int applicationNameKeyOrZero, final int[] stackTraceHashs,
	          final int threadNameHashOrZero, final byte collectionUnitOrZero, final long agentCollectTimeOrZero) {
		this.transactionId = transactionId;
		this.applicationNameKeyOrZero = applicationNameKeyOrZero;
		this.stackTraceHashs = stackTraceHashs;
		this.threadNameHashOrZero = threadNameHashOrZero;
		this.collectionUnitOrZero = collectionUnitOrZero;
		this.agentCollectTimeOrZero = agentCollectTimeOrZero;
	}

	public String toString() {
		List<String> bufferList = new ArrayList<String>();
		bufferList.add("" + transactionId);
		bufferList.add("" + applicationNameKeyOrZero);
		// The marker with the hash count comes first, so the individual hashes that follow can be
		// told apart from the trailing fields.
		bufferList.add("stacktrace=#" + stackTraceHashs.length);
		for (int i = 0, len = stackTraceHashs.length; i < len; i++) {
			bufferList.add(String.valueOf(stackTraceHashs[i]));
		}
		bufferList.add("" + threadNameHashOrZero);
		bufferList.add("" + collectionUnitOrZero);
		bufferList.add("" + agentCollectTimeOrZero);
		return VarargsToString.toString(bufferList.toArray(new String[] {}));
	}
}
