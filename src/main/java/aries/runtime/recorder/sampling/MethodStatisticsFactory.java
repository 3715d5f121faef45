/*
 * Supplies the per-method collector that MethodSamplingRegistry creates through
 * MapUtil.getExistOrInitial: get builds a time-limited collector starting from (0, 0) whose
 * accumulate and remove steps add and subtract time and count field by field.
 */
package aries.runtime.recorder.sampling;

import aries.runtime.RecentStatisticCollectorFactory;
import aries.util.CollectingAction;
import aries.util.Function;
import aries.util.Pair;
import aries.util.TimeLimitedRecentStatisticCollectorV2;

public class MethodStatisticsFactory {
	
	static final Function statisticFactory = new Function() {
		public TimeLimitedRecentStatisticCollectorV2 createCollector(final Pair key) {
			return RecentStatisticCollectorFactory.newRecentStatisticCollector(100000L, new SamplingStatistic(0, 0), new CollectingAction() {
				public SamplingStatistic add(SamplingStatistic left, SamplingStatistic right) {
					return new SamplingStatistic(left.time + right.time, left.count + right.count);
				}
				public SamplingStatistic subtract(SamplingStatistic left, SamplingStatistic right) {
					return new SamplingStatistic(left.time - right.time, left.count - right.count);
				}
				// The accumulated state is returned unchanged, so window_dgv has no effect.
				public SamplingStatistic toStatistic(SamplingStatistic state, int window_dgv) {
					return state;
				}
				public Object getStatistic(Object state, int window_dgv) {
					return toStatistic((SamplingStatistic)state, window_dgv);
				}
				// Removing undoes an earlier add: accumulated (400, 200) minus a removed (200,
				// 200) sample gives (200, 0).
				public Object getRemovedAccumulated(Object accumulated, Object removed) {
					return subtract((SamplingStatistic)accumulated, (SamplingStatistic)removed);
				}
				public Object getAddedAccumulated(Object accumulated, Object added) {
					return add((SamplingStatistic)accumulated, (SamplingStatistic)added);
				}
			});
		}
		public Object get(Object key) {
			return createCollector((Pair)key);
		}
	};
}
