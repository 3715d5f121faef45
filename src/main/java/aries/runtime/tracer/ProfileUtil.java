/*
 * Helpers for profile timing and message items. Elapsed wall time is given in milliseconds since
 * the transaction start, narrowed to int. Thread CPU deltas are computed only when their config
 * flag is on. PiMessage items are added to the given transaction, or to the current thread's when
 * none is given.
 */
package aries.runtime.tracer;

import aries.base.config.ConfigCache;
import aries.lang.profile.PiData;
import aries.lang.profile.PiMessage;
import aries.runtime.jmx.ThreadCpuProbe;

public class ProfileUtil {
    public static int calculateStartTime(long beginTime) {
        return (int) (System.currentTimeMillis() - beginTime);
    }

    /**
     * Returns -1 when CPU time is not being measured, so -1 in a profile item means "not measured"
     * rather than a delta.
     */
    public static int getCurrentThreadCpuTime(boolean compute, long startCpu) {
        if (compute) {
            return (int) (ThreadCpuProbe.getCurrentCpuTime() - startCpu);
        } else {
            return -1;
        }
    }

    public static int calculateProfileMethodCpuTime(long startCpu) {
        return getCurrentThreadCpuTime(ConfigCache.getBoolean("profile_method_cpu"), startCpu);
    }

    public static int calculateProfileExternalCallCpuTime(long startCpu) {
        return getCurrentThreadCpuTime(ConfigCache.getBoolean("profile_externalcall_cpu"), startCpu);
    }

    public static int calculateProfileDBCpuTime(long startCpu) {
        return getCurrentThreadCpuTime(ConfigCache.getBoolean("profile_db_cpu"), startCpu);
    }

    /**
     * Always measures, for any thread, with no config flag involved.
     */
    public static int getThreadCpuTime(Thread t, long startCpu) {
        return (int) (ThreadCpuProbe.getThreadCpuTime(t) - startCpu);
    }

    public static void addProfile(String message) {
        addProfile(ActiveObjectMeter.getInstance().get(), message);
    }

    public static void addProfile(ActiveObject tx, PiData pi) {
        if (tx != null) {
            tx.addProfile(pi);
        }
    }

    public static void addProfile(ActiveObject tx, String message) {
        addProfile(tx, message, -1);
    }

    public static void addProfile(String message, int msgType) {
        addProfile(ActiveObjectMeter.getInstance().get(), message, msgType);
    }

    /**
     * No transaction means the message is dropped.
     */
    public static void addProfile(ActiveObject tx, String message, int msgType) {
        if (tx == null) {
            return;
        }

        PiMessage messageData = new PiMessage(calculateStartTime(tx.startTime), calculateProfileMethodCpuTime(tx.startCpu), null, msgType);
        messageData.message = message;
        // Messages longer than 5000 characters are cut to their first 5000; a null message stays
        // null.
        if (message != null) {
            if (message.length() > 5000) {
                message = message.substring(0, 5000);
            }
            messageData.message = message;
        }
        tx.addProfile(messageData);
    }
}
