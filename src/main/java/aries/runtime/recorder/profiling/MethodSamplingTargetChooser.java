/*
 * Decides which slow transactions get their stacks sampled. On every check interval, the scheduled
 * task walks all transactions the meter tracks and compares each one's age with the slow
 * threshold. The first slow sighting of a service makes it a candidate, keyed by service hash with
 * that transaction's id, and takes one immediate snapshot for selection. A later slow transaction
 * of the same service with a different id promotes the service to targets, which
 * MethodProfilingSampler samples. sampledQueue remembers promoted services and keeps them from
 * being handled again until they age out or overflow the queue.
 */
package aries.runtime.recorder.profiling;

import aries.Product;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.RuntimeScheduler;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.util.IntKeyHashtable;
import aries.util.JMXManagementFactory;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class MethodSamplingTargetChooser implements Runnable
{
    public static final MethodSamplingTargetChooser INSTANCE = new MethodSamplingTargetChooser();
    /**
     * Oldest entry first; each entry carries the time it was queued, and entries compare by
     * service hash only.
     */
    protected LinkedList sampledQueue = new LinkedList();
    protected Hashtable<Integer,Long> candidates = new Hashtable<Integer,Long>(); // serviceHash/txid
    protected IntKeyHashtable targets = new IntKeyHashtable(10, 0.1f);                                     // serviceHash/ActiveObject
    private final ThreadMXBean threadBean = JMXManagementFactory.getThreadMXBeanOrNull();
    private final ActiveObjectMeter meter = ActiveObjectMeter.getInstance();  
    
    protected ExecutorService executor;

    public void run() {
        Logger.info("I031", new StringBuilder().append(Product.NAME).append("-MethodSamplingTargetChooser start").toString());
        
        // As in the sampler, the interval is read once per start.
        RuntimeScheduler.scheduleRepeating(
                ConfigCache.getInt("auto_profile_transaction_check_interval"), 
                ConfigCache.getInt("auto_profile_transaction_check_interval"), 
                executor, 
                new Runnable() {
                    public void run() {
                        if (!ConfigCache.getBoolean("enable_auto_profile")) {
                            return;
                        }

                        Enumeration es = meter.elements();
                        long slowThreshold = ConfigCache.getLong("auto_profile_transaction_elapsed_time");
                        for (; es.hasMoreElements();) {
                            ActiveObject o = (ActiveObject) es.nextElement();
                            
                            if (o == null) {
                                continue;
                            }
                            
                            // Age of the transaction in milliseconds since its recorded start.
                            long elapsed = System.currentTimeMillis() - o.startTime;
                            
                            // Add sample target
                            if (elapsed > slowThreshold) {
                                // A lookup key without a timestamp, since equality ignores it. A
                                // service already queued is skipped here, but it still goes
                                // through the long-running check below.
                                if (!sampledQueue.contains(new SampledTarget(o.serviceHash, true))) {
                                    if (candidates.containsKey(o.serviceHash)) {
                                        pushSamplingTarget(o, elapsed);
                                    } else {
                                        detectSlowTransaction(o, elapsed);
                                    }
                                }
                            }
                            
                            // Remove an ActiveObject if it was running so much long time(exceed so policy)
                            cancelLongRunning(o, elapsed);
                        }
                        
                        // Check sample queue size : FIFO
                        if (sampledQueue.size() > ConfigCache.getInt("auto_profile_queue_size")) {
                            // Trimming and aging-out run only when the queue exceeds its
                            // configured size.
                            adjustQueueSize();
                        }
                    }

            // A target still running after 60000 ms stops being sampled. Selection runs on the
            // stack collected so far, the service leaves targets and candidates and gets a queue
            // entry. The flag keeps this from repeating and stops detectSlowTransaction from
            // snapshotting the same transaction.
            private void cancelLongRunning(ActiveObject o, long elapsed) {
                if (targets.containsKey(o.serviceHash)
                        && elapsed >= 60000l
                        && !o.autoProfileRunningLongTime) {
                    
                    targets.remove(o.serviceHash);
                    candidates.remove(Integer.valueOf(o.serviceHash));
                    MethodProfilingSelector.INSTANCE.chooseTargets(o);
                    sampledQueue.add(new SampledTarget(o.serviceHash, false));
                    o.autoProfileRunningLongTime = true;
                    Logger.debug("I031", new StringBuilder().append("Sampling be canceled due to so much long time working transaction").append(" servicename: ").append(o.serviceName).append(", elapsed: ").append(elapsed).append(" ms").toString());
                }
            }

            // The snapshot is skipped for a service already queued, a transaction flagged as
            // long-running, or a transaction that already has a stack. Each frame gets the
            // transaction's whole age as its time, so with a 5000 ms age and a 3000 ms method
            // threshold every eligible frame is chosen at once. The stack is then cleared. An
            // early return, when the thread bean is missing or the thread is gone, leaves the
            // service out of candidates.
            private void detectSlowTransaction(ActiveObject o, long elapsed) {
                if (!sampledQueue.contains(new SampledTarget(o.serviceHash, true))
                        && !o.autoProfileRunningLongTime) {
                    Logger.debug("I031", "Detect slow transaction first time(serviceName="+o.serviceName+" elapsed="+elapsed+" ms)");
                    if (o.stackTrace == null) {
                        if (threadBean == null) {
                            return;
                        }
                        ThreadInfo threadInfo = threadBean.getThreadInfo(o.thread.getId(), ConfigCache.getInt("auto_profile_sampling_stack_depth"));
                        if (threadInfo == null) { // DEAD
                            return;
                        }
                        
                        MethodProfilingSelector.INSTANCE.fillStackTrace(o, threadInfo, elapsed);
                        MethodProfilingSelector.INSTANCE.chooseTargets(o);
                        o.stackTrace = null;
                    }
                }
                // Recorded even when no snapshot was taken, so the service's next slow sighting
                // goes to pushSamplingTarget.
                candidates.put(o.serviceHash, o.txid);
            }

            // The same transaction seen again is not promoted; only a later slow transaction of
            // the service with a different txid is. Promotion queues the service with the current
            // time, registers the live ActiveObject for sampling and drops the candidate.
            private void pushSamplingTarget(ActiveObject o, long elapsed) {
                if (candidates.get(o.serviceHash) == o.txid) {
                    return;
                }
                Logger.debug("I031", new StringBuilder().append("Push sampling target").append("(serviceName=").append(o.serviceName).append(" elapsed=").append(elapsed).append(" ms)").toString());
                if (!sampledQueue.contains(new SampledTarget(o.serviceHash, true))) {
                    sampledQueue.add(new SampledTarget(o.serviceHash, false));
                    targets.put(o.serviceHash, o);
                    candidates.remove(o.serviceHash);
                }
            }

            // Removes the overshoot from the front: with a limit of 100 and 105 entries, the five
            // oldest go. Any remaining entry queued at least auto_profile_history_clear_interval
            // ms ago is then removed, which lets its service be detected again.
            private void adjustQueueSize() {
                int size = sampledQueue.size();
                int diff = size - ConfigCache.getInt("auto_profile_queue_size");

                try {
                    for (int i = 0; i < diff; i++) {
                        sampledQueue.removeFirst();
                    }
                    Logger.info("I031", new StringBuilder().append("Adjust auto profiling queue size").append("(sampled=").append(size).append(", diff=").append(diff).append(")").toString());
                    
                    // Removals are collected first because removing from the list while iterating
                    // over it would fail.
                    List removes = new ArrayList();
                    long cur = System.currentTimeMillis();
                    for (Iterator it = sampledQueue.iterator(); it.hasNext();) {
                        SampledTarget st = (SampledTarget) it.next();
                        if ((cur - st.timestamp) >= ConfigCache.getLong("auto_profile_history_clear_interval")) {
                            removes.add(st);
                            Logger.debug("I031", "Remove old sampling history serviceHash="+st.serviceHash);
                        }
                    }
                    
                    for (Iterator it = removes.iterator(); it.hasNext();) {
                        SampledTarget st = (SampledTarget) it.next();
                        sampledQueue.remove(st);
                    }
                } catch (Exception e) {
                    // Any failure while trimming discards the whole history, so every service
                    // becomes eligible again.
                    sampledQueue = new LinkedList();
                    Logger.info("B021", new StringBuilder().append(e.toString()).append("(sampled=").append(size).append(", diff=").append(diff).append(")").toString());
                    Logger.debug("B021", e);
                }
            }
        });
    }

    /**
     * Once the executor is stopped, all state is cleared, so a restart begins with no candidates,
     * targets or history.
     */
    public void stop() {
        if (executor != null) {
            executor.shutdownNow();
        }
        
        targets.clear();
        candidates.clear();
        sampledQueue.clear();
        Logger.info("I031", new StringBuilder().append(Product.NAME).append("-MethodSamplingTargetChooser stop").toString());
    }
}
