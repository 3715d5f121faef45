/*
 * Builds consumers that follow one long-running transaction's thread. consume marks the
 * ActiveObject as handled and takes its current stack through ThreadMXBean. Only if that succeeds
 * does it schedule a limited repeating job with the configured interval and count. Each run
 * records a fresh stack as stack-trace ids, sends it as a ThreadStackRecord with the thread's
 * state and CPU time, and passes the object to the wrapped consumer. The object's
 * transactionFinishNotifier is handed to the scheduler along with the job.
 */
package aries.runtime.recorder.stacktrace;

import aries.base.AgentSendPriority;
import aries.base.config.ConfigCache;
import aries.runtime.RawDataSender;
import aries.runtime.RuntimeScheduler;
import aries.runtime.stackrec.ThreadStackRecord;
import aries.runtime.recorder.dump.MessageCodec;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.util.Consumer;
import aries.util.JMXManagementFactory;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.ExecutorService;

public class AutoStackTraceConsumerFactory {
    /**
     * May be null when the platform offers no thread bean; stack collection then yields no ids.
     */
    static final ThreadMXBean threadMxBean = JMXManagementFactory.getThreadMXBeanOrNull();

    public static final Consumer createConsumer(final ExecutorService executor, final Consumer consumer) {
        return new Consumer() {
            public void consume(Object vo) {
                collectAndSend((ActiveObject)vo);
            }
            
            public void collectAndSend(final ActiveObject object) {

                // Set before anything else so AutoStackTraceProcessor skips this object on later
                // passes, even when no stack can be taken.
                object.gotStackTraceByAutoStackTraceFeature = true;
                
                // This first lookup only decides whether to schedule; its ids are not sent.
                final Integer[] integers = collectStackTraceIds(object);

                if (object == null || integers.length == 0) {
                    return;
                }

                long interval = ConfigCache.getLong("auto_stack_trace_interval");
                int count = ConfigCache.getInt("auto_stack_trace_collect_count");

                RuntimeScheduler.scheduleLimited(interval, count, executor, new Runnable() {
                    public void run() {
                        Integer[] current = collectStackTraceIds(object);
                        // A run that finds no stack info sends nothing but still hands the object
                        // on.
                        if (current.length > 0) {
                            ThreadStackRecord record = new ThreadStackRecord(System.currentTimeMillis(), (int) object.thread.getId(), current, object.thread.getState().ordinal(), (byte) 1, ProfileUtil.getThreadCpuTime(object.thread, object.startCpu));
                            sendThreadStackRecord(record);
                        }
                        consumer.consume(object);
                    }
                }, object.transactionFinishNotifier);
            }
            
            private boolean sendThreadStackRecord(ThreadStackRecord ts) {
                return RawDataSender.sendAndGetResult(AgentSendPriority.ESSENTIAL_LOW, 20, MessageCodec.codec.marshall(ts));
            }
            
            private Integer[] collectStackTraceIds(ActiveObject tmp) {
                if (tmp == null || tmp.thread == null) {
                    return new Integer[0];
                }
                
                if (threadMxBean == null) {
                    return new Integer[0];
                }

                // Integer.MAX_VALUE asks for the full stack depth.
                ThreadInfo threadInfo = threadMxBean.getThreadInfo(tmp.thread.getId(), Integer.MAX_VALUE);
                if (threadInfo == null) {
                    return new Integer[0];
                }

                StackTraceElement[] stackTraceElements = threadInfo.getStackTrace();
                Integer[] hashes = AgentText.addStackTrace(stackTraceElements);

                return hashes;
            }
        };
    }
}
