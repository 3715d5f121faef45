/*
 * Periodically samples the call stacks of transactions that MethodSamplingTargetChooser has
 * promoted into its targets table, and accumulates per-method time so MethodProfilingSelector can
 * pick methods to profile. run schedules a repeating task on the executor that ProfilingStarter
 * assigns beforehand. On each tick, a target is finished if the meter no longer tracks its thread;
 * otherwise its thread's stack is snapshotted. The first snapshot seeds ActiveObject.stackTrace
 * with frames at zero elapsed time. Later snapshots add one interval to every frame still present
 * and prepend newly seen frames, so a method seen in N samples carries about N intervals.
 */
package aries.runtime.recorder.profiling;

import aries.Product;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.RuntimeScheduler;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.util.JMXManagementFactory;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class MethodProfilingSampler implements Runnable
{ 
    public static final MethodProfilingSampler INSTANCE = new MethodProfilingSampler();
    protected ExecutorService executor;
    private final ActiveObjectMeter meter = ActiveObjectMeter.getInstance();  
    private final ThreadMXBean threadBean = JMXManagementFactory.getThreadMXBeanOrNull();
    
    public void run() {
        Logger.info("I031", new StringBuilder().append(Product.NAME).append("-ProfilingMethodSampler start").toString());
        
        // The interval is read once here, for both the initial delay and the period, so a change
        // takes effect only after ProfilingStarter stops and restarts the sampler; the per-frame
        // increments below reread it on each tick.
        RuntimeScheduler.scheduleRepeating(
            ConfigCache.getInt("auto_profile_sampling_interval"), 
            ConfigCache.getInt("auto_profile_sampling_interval"), 
            executor, 
            new Runnable() {
                // Refresh must run before adding missing frames, because new frames already start
                // at one interval and refreshing afterwards would count them twice. For example,
                // with a 100 ms interval, a method present in the seed and in the next three
                // samples reaches 300 ms.
                private void sampleStack(List stack, StackTraceElement[] stackTrace) {
                    List frames = MethodProfilingSelector.INSTANCE.toFrames(stackTrace, 0L);
                    refreshElapsed(stack, frames);
                    addMissingFrames(stack, frames);
                }

                // Walks the snapshot from the innermost frame outward and stops at the first
                // servlet entry class, so container frames are never recorded. Each non-ignored
                // frame not already on the stack is given one interval of time and put at the
                // front of the list; the add happens only for a LinkedList, which is what
                // fillStackTrace builds.
                private void addMissingFrames(List stack, List frames) {
                    for (Iterator iterator = frames.iterator(); iterator.hasNext();) {
                        StackFrame frame = (StackFrame) iterator.next();
                        if (MethodProfilingSelector.INSTANCE.isServletClass(frame.className)) break; // do not save servlet service

                        if (!MethodProfilingSelector.INSTANCE.isIgnored(frame.toString())) {
                            if (!stack.contains(frame)) {
                                Logger.debug("I031", "add="+frame);
                                frame.elapsed = ConfigCache.getInt("auto_profile_sampling_interval");
                                if (stack instanceof LinkedList) {
                                    ((LinkedList)stack).addFirst(frame);
                                }
                            }
                        }
                    }
                }

                // Adds one interval to each recorded frame that appears anywhere in the latest
                // snapshot; frames absent from it keep their total, so time is not lost when a
                // method returns and is entered again later.
                private void refreshElapsed(List stack, List frames) {
                    for (Iterator iterator = stack.iterator(); iterator.hasNext();) {
                        StackFrame stackFrame = (StackFrame) iterator.next();
                        if (frames.contains(stackFrame)) {
                            stackFrame.addElapsed(ConfigCache.getInt("auto_profile_sampling_interval"));
                        }
                    }
                }
    
                public void run() {
                    if (!ConfigCache.getBoolean("enable_auto_profile")) {
                        return;
                    }
                    
                    if (threadBean == null) {
                        return;
                    }

                    // Iterates the chooser's shared target table; entries are put there on the
                    // chooser's thread and removed here or by the chooser's long-running check.
                    for (Enumeration keys = MethodSamplingTargetChooser.INSTANCE.targets.elements(); keys.hasMoreElements();) {
                        ActiveObject o = (ActiveObject)keys.nextElement();
                        // A missing meter entry for the thread means the transaction ended. The
                        // stack gathered so far goes to the selector, and the service leaves both
                        // targets and candidates.
                        if (meter.get(o.thread) == null) { // transaction finished: choose methods from the collected samples
                            MethodSamplingTargetChooser.INSTANCE.targets.remove(o.serviceHash);
                            MethodSamplingTargetChooser.INSTANCE.candidates.remove(Integer.valueOf(o.serviceHash));
                            Logger.info("I031", "------- AUTO PROFILING -------");
                            MethodProfilingSelector.INSTANCE.chooseTargets(o);
                            Logger.info(new StringBuilder().append("sampling target=").append(MethodSamplingTargetChooser.INSTANCE.targets.size()).toString());
                            Logger.info(new StringBuilder().append("sampling candidate=").append(MethodSamplingTargetChooser.INSTANCE.candidates.size()).toString());
                            Logger.info(new StringBuilder().append("sampled target=").append(MethodSamplingTargetChooser.INSTANCE.sampledQueue.size()).toString());
                            Logger.info("I031", "------------------------------");
                            
                            continue;
                        }
                        
                        // Depth is capped by config; a null result means the thread is no longer
                        // alive, and the target is skipped on this tick.
                        ThreadInfo threadInfo = threadBean.getThreadInfo(o.thread.getId(), ConfigCache.getInt("auto_profile_sampling_stack_depth"));
                        if (threadInfo == null) {
                            continue;
                        }
                        
                        // A target's first sample seeds the stack with zero elapsed time;
                        // detectSlowTransaction clears any stack it built, so sampling always
                        // starts from this seed.
                        if (o.stackTrace == null) {
                            MethodProfilingSelector.INSTANCE.fillStackTrace(o, threadInfo, 0L);
                        } else {
                            sampleStack(o.stackTrace, threadInfo.getStackTrace());
                        }
                    }
                }});
    }

    /**
     * shutdownNow ends the repeating task and leaves the executor unusable, which is why
     * ProfilingStarter builds a fresh one before each start.
     */
    public void stop() {
        if (executor != null) {
            executor.shutdownNow();
        }
        Logger.info("I031", new StringBuilder().append(Product.NAME).append("-ProfilingMethodSampler stop").toString());
    }
}
