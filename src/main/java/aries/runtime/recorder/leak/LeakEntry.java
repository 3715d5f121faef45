/*
 * Holds one merged leak report: the error type, transaction id, service hash, class name and stack
 * of the first report, plus a count that LeakCheckRecorder raises for each repeat while holding
 * its class lock.
 */
package aries.runtime.recorder.leak;

import aries.base.ThreadStack;

public class LeakEntry {
    private short errorType;
    private int serviceHash;
    private long txid;

    private String className;
    private int count;
    private StackTraceElement[] stack;

    public LeakEntry(short errorType, long txid, int serviceHash, int count, String className, StackTraceElement[] stack) {
        this.errorType = errorType;
        this.txid = txid;
        this.serviceHash = serviceHash;

        this.className = className;
        this.count = count;

        this.stack = stack;
    }

    public String getClassName() {
        return className;
    }

    public int getCount() {
        return count;
    }

    void incrementCount() {
        count++;
    }
    short getErrorType() {
        return errorType;
    }
    long getTxid() {
        return txid;
    }
    int getServiceHash() {
        return serviceHash;
    }
    /**
     * The stack is rendered only when the text is built for sending.
     */
    String getStackTraceText() {
        return ThreadStack.toString(stack);
    }
}
