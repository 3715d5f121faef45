/*
 * How TimeLimitedRecentStatisticCollectorV2 folds values: adds one to the running total, takes
 * one expired value back out of it, and turns the total into the statistic it reports.
 */
package aries.util;

public interface CollectingAction {
	Object getAddedAccumulated(Object accumulated, Object added);

	Object getRemovedAccumulated(Object accumulated, Object removed);

	Object getStatistic(Object accumulated, int windowMillis);
}
