/*
 * Reports JVM threads through the platform ThreadMXBean as TMAP and TABLE values. The bean is
 * fetched once in the static initializer and may be null, in which case every method returns an
 * empty map or a table holding only placeholder properties. getThreadDetail describes a single
 * thread. The list methods share buildThreadTable, which adds one row per live thread, marks
 * monitor-deadlocked threads, can filter threads by name and can add stack traces.
 */
package aries.self;

import aries.core.field.ThreadDetailFields;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.util.JMXManagementFactory;
import aries.util.LongKeyHashBox;
import aries.util.StringSet;
import aries.util.SystemProperty;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

public class ThreadMon {
    
    /**
     * Text shown in place of the JVM thread state for threads found in a monitor deadlock.
     */
    private static final String deadLockedState = "DEAD_LOCKED";

    private static ThreadMXBean threadMXBean;

    static {
        threadMXBean = JMXManagementFactory.getThreadMXBeanOrNull();
    }

    public static TMAP getThreadDetail(long threadId){
        if(null == threadMXBean) {
            return new TMAP();
        }
        // Requests at most 500 stack frames; null comes back when the thread no longer exists,
        // which gives an empty map.
        ThreadInfo threadInfo = threadMXBean.getThreadInfo(threadId, 500);
        if(null == threadInfo) {
            return new TMAP();
        }
        TMAP threadInfoTMAP = new TMAP();
        threadInfoTMAP.put("threadId",new LONG(threadInfo.getThreadId()));
        // CPU and user times arrive in nanoseconds and are divided down to milliseconds; when the
        // JVM reports -1 for an unsupported or disabled measurement, the integer division yields
        // 0.
        threadInfoTMAP.put("threadCpuTime", new LONG(threadMXBean.getThreadCpuTime(threadId)/1000000));
        threadInfoTMAP.put("threadUserTime", new LONG(threadMXBean.getThreadUserTime(threadId)/1000000));
        threadInfoTMAP.put("blockedCount",new LONG(threadInfo.getBlockedCount()));
        threadInfoTMAP.put("blockedTime",new LONG(threadInfo.getBlockedTime()));
        threadInfoTMAP.put("waitedCount",new LONG(threadInfo.getWaitedCount()));
        threadInfoTMAP.put("waitedTime",new LONG(threadInfo.getWaitedTime()));
        threadInfoTMAP.put("lockOwnerId",new LONG(threadInfo.getLockOwnerId()));
        threadInfoTMAP.put("lockName",new STRING(threadInfo.getLockName()));
        threadInfoTMAP.put("lockOwnerName",new STRING(threadInfo.getLockOwnerName()));
        threadInfoTMAP.put("threadName", new STRING(threadInfo.getThreadName()));
        threadInfoTMAP.put("stackTrace", new STRING(getStackTraceString(threadInfo)));
        threadInfoTMAP.put("state", new STRING(threadInfo.getThreadState().toString()));
        return threadInfoTMAP;
    }
    
    public static TABLE getThreadList(){
        return getThreadList(null);
    }
    
    /**
     * Threads matched by namePrefixKit.startsWith are left out; a null kit keeps every thread.
     */
    public static TABLE getThreadList(StringSet namePrefixKit) {
        return buildThreadTable(namePrefixKit,false);
    }

    public static TABLE getThreadDetailList() {
        return buildThreadTable(null, true);
    }

    private static TABLE buildThreadTable(StringSet namePrefixKit, boolean withStackTrace) {
        TABLE processors = new TABLE(ThreadDetailFields.names);
        // These -1 placeholders remain when no bean is available.
        processors.putProperty("started", new LONG(-1L));
        processors.putProperty("current", new INT(-1));
        if(null == threadMXBean) {
            return processors;
        }
        processors.putProperty("started", new LONG(threadMXBean.getTotalStartedThreadCount()));
        processors.putProperty("current", new INT(threadMXBean.getThreadCount()));
        long[] threadids = threadMXBean.getAllThreadIds();
        // The JMX call returns null when no threads are monitor-deadlocked, hence the null check;
        // the ids go into a hash set so each row's lookup is constant-time.
        long[] deadLockThreadidList = threadMXBean.findMonitorDeadlockedThreads();
        LongKeyHashBox deadLockHashBox = new LongKeyHashBox(107, 1.0f);
        if(null != deadLockThreadidList){
            for (long id : deadLockThreadidList) {
                deadLockHashBox.add(id);
            }
        }
        processors.putProperty("deadlock", new INT(deadLockHashBox.size()));

        for (long threadid : threadids) {
            ThreadInfo threadInfo = threadMXBean.getThreadInfo(threadid, Integer.MAX_VALUE);
            // A thread can end between listing the ids and reading its info; such ids are skipped.
            if(threadInfo == null) continue;
            if(namePrefixKit != null && namePrefixKit.startsWith(threadInfo.getThreadName())) continue;
            // Column indexes used below must match the order of ThreadDetailFields.names; column 4
            // stays unset unless withStackTrace is true.
            int newRowCount = processors.addRow();
            processors.set(newRowCount, 0, new LONG(threadInfo.getThreadId()));
            processors.set(newRowCount, 1, new STRING(threadInfo.getThreadName()));
            processors.set(newRowCount, 2, new LONG(threadMXBean.getThreadCpuTime(threadid)/1000000));

            // Deadlocked threads show deadLockedState instead of their JVM state.
            if(deadLockHashBox.contains(threadid)){
            	processors.set(newRowCount, 3, new STRING(deadLockedState));
            } else {
            	processors.set(newRowCount, 3, new STRING(threadInfo.getThreadState().toString()));
            }
            if(withStackTrace) {
                processors.set(newRowCount, 4, new STRING(getStackTraceString(threadInfo)));
            }
        }
        return processors;
    }

    /**
     * Joins the frames, each followed by the platform line separator, and skips null entries; a
     * null trace array gives an empty string.
     */
    private static String getStackTraceString(ThreadInfo threadInfo) {
        StringBuilder result = new StringBuilder();

        StackTraceElement[] thirdPartyTask = threadInfo.getStackTrace();
        if (null == thirdPartyTask) {
            return "";
        }
        for(StackTraceElement threadStackElement : thirdPartyTask){
            if(null == threadStackElement){
                continue;
            }
            result.append(threadStackElement.toString()).append(SystemProperty.line_separator);
        }
        return result.toString();
    }
}
