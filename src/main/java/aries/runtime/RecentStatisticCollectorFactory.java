/*
 * Creates a TimeLimitedRecentStatisticCollectorV2, passing the trigger time, lock and collecting
 * action straight to its constructor.
 */
package aries.runtime;

import aries.util.CollectingAction;
import aries.util.TimeLimitedRecentStatisticCollectorV2;

public class RecentStatisticCollectorFactory {

    public static TimeLimitedRecentStatisticCollectorV2 newRecentStatisticCollector(long triggerTime, Object lock, CollectingAction action){
        TimeLimitedRecentStatisticCollectorV2 collector = new TimeLimitedRecentStatisticCollectorV2(triggerTime, lock, action);
        return collector;
    }
}
