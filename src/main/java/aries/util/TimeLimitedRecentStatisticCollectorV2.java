/*
 * Keeps a running total of the values added during the last windowMillis: each add folds the
 * value in with the CollectingAction, and values whose Mark is windowMillis old or more are
 * taken back out, oldest first, on the next add or read.
 */
package aries.util;

import java.util.LinkedList;

public class TimeLimitedRecentStatisticCollectorV2 {
	private final long windowMillis;
	private final CollectingAction action;
	private Object accumulated;
	/** The values in the window and the Marks they were added at, oldest first. */
	private final LinkedList values = new LinkedList();
	private final LinkedList marks = new LinkedList();

	public TimeLimitedRecentStatisticCollectorV2(long windowMillis, Object initial, CollectingAction action) {
		this.windowMillis = windowMillis;
		this.accumulated = initial;
		this.action = action;
	}

	public synchronized void add(Object value, Mark now) {
		expire();
		accumulated = action.getAddedAccumulated(accumulated, value);
		values.addLast(value);
		marks.addLast(now);
	}

	public synchronized Object getStatistic() {
		expire();
		return action.getStatistic(accumulated, (int) windowMillis);
	}

	private void expire() {
		while (!marks.isEmpty() && ((Mark) marks.getFirst()).getDuration() >= windowMillis) {
			marks.removeFirst();
			accumulated = action.getRemovedAccumulated(accumulated, values.removeFirst());
		}
	}
}
