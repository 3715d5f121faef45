/*
 * Turns sampled thread stacks into per-method time statistics. recorder receives one
 * thread-to-stack entry at a time and keeps threads whose name contains the configured filter. For
 * each distinct class and method in the stack that passes the class-prefix test, it adds a
 * SamplingStatistic to that method's collector in statistics, creating the collector on first use.
 * snapshot copies every method key with its collector's current statistic, and reset clears them
 * all.
 */
package aries.runtime.recorder.sampling;

import aries.base.config.ConfigCache;
import aries.runtime.ElapsedTimeHolder;
import aries.util.Consumer;
import aries.util.MapUtil;
import aries.util.Mark;
import aries.util.Pair;
import aries.util.TimeLimitedRecentStatisticCollectorV2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MethodSamplingRegistry {

	static final Map statistics = new ConcurrentHashMap();
	
	static final Consumer recorder = new Consumer() {
		public void consume(Object obj) {
			collect((Entry)obj);
		}
		public void collect(Entry entry) {
			Thread t = (Thread)entry.getKey();
			
			String threadNameFilter = ConfigCache.getValue("method_sampling_thread_name_filter");
			if (!t.getName().contains(threadNameFilter)) return;
			long samplingPeriod = ConfigCache.getLong("method_sampling_period");
			
			StackTraceElement[] stackTrace = (StackTraceElement[])entry.getValue();
			Set duplicateChecker = new HashSet();
			
			Mark now = ElapsedTimeHolder.ELAPSED_TIME_CALCULATOR.getCurrentMark();
			
			// With a period of 200 and traced frames A.run, B.call, A.run from the top, A.run gets
			// (200, 200), B.call gets (200, 0), and the second A.run is skipped as a duplicate.
			for (int i = 0; i < stackTrace.length; i++) {
				StackTraceElement e = stackTrace[i];
				
				if (isTracedClass(e.getClassName())) {
					Pair idx = Pair.create(e.getClassName(), e.getMethodName());
					if (!duplicateChecker.contains(idx)) {
						long time = samplingPeriod;
						// only the first matching frame of the stack gets the period as its second value
						long count = (duplicateChecker.isEmpty()) ? samplingPeriod : 0;
						SamplingStatistic statistic = new SamplingStatistic(time, count);
						
						TimeLimitedRecentStatisticCollectorV2 statisticCollector = 
								(TimeLimitedRecentStatisticCollectorV2)MapUtil.getExistOrInitial(statistics, idx, MethodStatisticsFactory.statisticFactory);
						statisticCollector.add(statistic, now);
						
						duplicateChecker.add(idx);
					}
				}					
			}
		}
	};
	
	private static boolean isTracedClass(String className) {
		String[] prefixes = ConfigCache.getValues("method_sampling_class_prefix");
		// No configured prefix means every class is traced; otherwise a prefix matches anywhere in
		// the class name, not only at its start.
		if (prefixes.length == 0) return true;
		for (String p : prefixes) {
			if (className.indexOf(p) > -1) return true;
		}
		return false;
	}

	public static synchronized List snapshot() {
		ArrayList r = new ArrayList();
		for (Iterator iter = statistics.entrySet().iterator(); iter.hasNext(); ) {
			Entry entry = (Entry)iter.next();
			r.add(Pair.create(entry.getKey(), ((TimeLimitedRecentStatisticCollectorV2)entry.getValue()).getStatistic()));
		}
		return r;
	}
	
	public static synchronized void reset() {
		statistics.clear();
	}
}
