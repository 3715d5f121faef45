/*
 * Reports a throwable seen on a thread. For an OutOfMemoryError it sets the error type on the
 * internal resource monitor and builds a text dump of the thread name, id and stack. It registers
 * that dump with AgentText under its hash and sends a short record carrying the same hash. When
 * traceLog is set it also logs the message and the trace.
 */
package aries.runtime.tracer;

import aries.base.InternalResourceMonitor;
import aries.base.ThreadStack;
import aries.base.log.Logger;
import aries.runtime.ShortRecordSender;
import aries.util.HashUtil;

public class ErrorReporter {
    public static void report(Thread thread, Throwable thr) {
        report(thread, thr, false);
    }

    public static void report(Thread thread, Throwable thr, boolean traceLog) {
        // Any failure while reporting is caught and logged under I039, so report never throws back
        // into its caller.
        try {
            if (thr instanceof OutOfMemoryError) {
                InternalResourceMonitor.getInstance().setErrorType((short) 1003);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("OUT_OF_MEMORY DETECTED").append("\n");
                if (thread != null) {
                    stringBuilder.append("THREAD : ").append(thread.getName()).append("(").append(thread.getId()).append(")\n");
                }
                stringBuilder.append(ThreadStack.toString(thr.getStackTrace()));
                String stackDump = stringBuilder.toString();
                // The hash ties the text registered next to the short record; both use code 1003.
                final int stackDumpHash = HashUtil.hash(stackDump);
                AgentText.addError(stackDumpHash, stackDump);
                ShortRecordSender.sendRecord((short) 1003, stackDumpHash, 0L, 0);
            }
            if (traceLog) {
                Logger.info("I016", String.format("%s %s", Thread.currentThread().getName(), thr.getMessage()));
                Logger.trace("I016", thr);
            }
        } catch (Throwable e) {
            Logger.info("I039", String.format("%s %s", Thread.currentThread().getName(), e.getMessage()));
        }
    }
}
