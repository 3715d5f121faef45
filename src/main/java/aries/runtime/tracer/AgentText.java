/*
 * Sends id-to-text mappings, such as method names, SQL, errors, service names and stack frames, to
 * the collector once per id in each category. Each category has its own IntBoundSet, sized from
 * config. An id is remembered only after sendTextRecord reports success, so a failed send is
 * retried on the next call with that id. reset clears every set, so all texts are sent again
 * afterwards.
 */
package aries.runtime.tracer;

import aries.base.AgentSendPriority;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.record.TextRecord;
import aries.runtime.RecordSender;
import aries.runtime.recorder.stacktrace.StackTraceHasher;
import aries.util.IntBoundSet;

public class AgentText {
    /**
     * Set sizes are read once, when the class loads; changing the config later does not resize
     * them.
     */
    private static IntBoundSet methodIds = new IntBoundSet(ConfigCache.getInt("max_number_of_method"));
    private static IntBoundSet errorIds = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));
    private static IntBoundSet serviceNameIds = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));
    private static IntBoundSet externalCallNameIds = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));
    private static IntBoundSet sqlIds = new IntBoundSet(ConfigCache.getInt("max_number_of_sql"));
    private static IntBoundSet browserIds = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));
    private static IntBoundSet threadNameIds = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));
    private static IntBoundSet threadStackIds = new IntBoundSet(ConfigCache.getInt("max_number_of_stack"));
    private static IntBoundSet loginIds = new IntBoundSet(ConfigCache.getInt("max_number_of_text"));
    private static IntBoundSet stackTraceIds = new IntBoundSet(ConfigCache.getInt("max_number_of_stack"));

    /**
     * Logs once after clearing all ten sets.
     */
    public static void reset() {
        methodIds.clear();
        serviceNameIds.clear();
        errorIds.clear();
        externalCallNameIds.clear();
        sqlIds.clear();
        browserIds.clear();
        threadNameIds.clear();
        threadStackIds.clear();
        loginIds.clear();
        stackTraceIds.clear();
        Logger.info("I001", "Clean Agent Text Buffer");
    }

    /**
     * Each add method tags its record with its own div byte; ids in different categories never
     * suppress one another.
     */
    public static void addMethod(int id, String text) {
        if (!methodIds.contains(id)) {
            if (sendTextRecord((byte) 1, id, text)) {
                methodIds.put(id);
            }
        }
    }

    public static void addError(int id, String text) {
        if (!errorIds.contains(id)) {
            if (sendTextRecord((byte) 3, id, text)) {
                errorIds.put(id);
            }
        }
    }

    public static void addServiceName(int id, String text) {
        if (!serviceNameIds.contains(id)) {
            if (sendTextRecord((byte) 4, id, text)) {
                serviceNameIds.put(id);
            }
        }
    }

    public static void addExternalCallName(int key, String text) {
        if (!externalCallNameIds.contains(key)) {
            if (sendTextRecord((byte) 5, key, text)) {
                externalCallNameIds.put(key);
            }
        }
    }

    public static void addSql(int id, String text) {
        if (!sqlIds.contains(id)) {
            if (sendTextRecord((byte) 2, id, text)) {
                sqlIds.put(id);
            }
        }
    }

    public static void addBrowser(int id, String text) {
        if (!browserIds.contains(id)) {
            if (sendTextRecord((byte) 6, id, text)) {
                browserIds.put(id);
            }
        }
    }

    public static void addThreadName(int id, String text) {
        if (!threadNameIds.contains(id)) {
            if (sendTextRecord((byte) 7, id, text)) {
                threadNameIds.put(id);
            }
        }
    }

    private static void addStackElement(int id, StackTraceElement el) {
        if (!threadStackIds.contains(id)) {
            if (sendTextRecord((byte) 8, id, el.toString())) {
                threadStackIds.put(id);
            }
        }
    }

    /**
     * Ids are StackTraceElement.hashCode values, returned in stack order, so equal frames share
     * one id and one text record. A null stack returns null.
     */
    public static int[] addThreadStack(StackTraceElement[] stacks) {
        if (stacks != null) {
            int[] ids = new int[stacks.length];
            for (int i = 0; i < stacks.length; i++) {
                ids[i] = stacks[i].hashCode();
                addStackElement(ids[i], stacks[i]);
            }
            return ids;
        }
        return null;
    }

    public static void addLogin(int id, String text) {
        if (!loginIds.contains(id)) {
            if (sendTextRecord((byte) 9, id, text)) {
                loginIds.put(id);
            }
        }
    }

    private static void addStackTraceElement(int id, StackTraceElement el) {
        if (!stackTraceIds.contains(id)) {
            if (sendTextRecord((byte) 11, id, el.toString())) {
                stackTraceIds.put(id);
            }
        }
    }

    /**
     * Unlike addThreadStack, this uses StackTraceHasher, a separate id set and div 11, and returns
     * boxed ids.
     */
    public static Integer[] addStackTrace(StackTraceElement[] stack) {
        if (stack != null) {
            Integer[] ids = new Integer[stack.length];
            for (int i = 0; i < stack.length; i++) {
                ids[i] = StackTraceHasher.hashOf(stack[i]);
                addStackTraceElement(ids[i], stack[i]);
            }
            return ids;
        }
        return null;
    }

    /**
     * Returns whether RecordSender accepted the record; a rejected record is logged only when
     * _debug_agent_text is on.
     */
    private static boolean sendTextRecord(byte div, int key, String text) {
        boolean result = true;

        TextRecord txtRecord = new TextRecord();
        txtRecord.setDiv(div);
        txtRecord.setKey(key);
        txtRecord.setText(text);

        result = RecordSender.sendRecordAndGetResult(AgentSendPriority.ESSENTIAL_LOW, txtRecord);

        if (!result) {
            if (ConfigCache.getBoolean("_debug_agent_text")) {
                Logger.info("D014", txtRecord.toString());
            }
        }
        return result;
    }
}
