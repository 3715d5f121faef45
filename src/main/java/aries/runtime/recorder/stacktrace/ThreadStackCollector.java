/*
 * Feeds each thread-to-stack entry to the collector, skipping threads that are now NEW or
 * TERMINATED and the calling thread itself, so a sampler never records its own stack.
 */
package aries.runtime.recorder.stacktrace;

import aries.util.Consumer;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ThreadStackCollector {
    public static void collectStacks(Map traces, Consumer collector) {
        long self = Thread.currentThread().getId();
        for (Iterator iter = traces.entrySet().iterator(); iter.hasNext(); ) {
            Entry entry = (Entry)iter.next();

            // The state is read now, not at the moment the trace was taken.
            Thread.State t = ((Thread)entry.getKey()).getState();

            if (t == Thread.State.NEW || t == Thread.State.TERMINATED) {
                continue;
            }
            if (((Thread)entry.getKey()).getId() == self) {
                continue;
            }
            collector.consume(entry);
        }
    }


}
