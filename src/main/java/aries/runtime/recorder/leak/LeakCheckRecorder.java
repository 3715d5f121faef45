/*
 * Collects JDBC leak reports and turns them into error texts plus short records. With
 * each_send_for_leak_object on, record sends every report at once; otherwise reports are merged
 * per error type and service hash in a shared table that counts repeats. process swaps that table
 * out and sends one text per merged entry, with its count, class name and the first report's
 * stack. Both record and the swap lock LeakCheckRecorder.class, so count updates and the table
 * switch don't race.
 */
package aries.runtime.recorder.leak;

import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.sql.LeakCheckObject;
import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;
import aries.runtime.ShortRecordSender;
import aries.runtime.tracer.AgentText;
import aries.util.HashUtil;
import aries.util.LongKeyHashtable;

import java.util.Enumeration;

/**
 * record JDBC leak check event
 * 
 */
public class LeakCheckRecorder implements IPerformanceRecorder {
    private static LongKeyHashtable entries = new LongKeyHashtable();

    public static void record(LeakCheckObject vo) {
        if (ConfigCache.getBoolean("each_send_for_leak_object")) {
            sendEachLeak(vo);
            return;
        }

        long key = key(vo.errorType, vo.serviceHash);
        synchronized (LeakCheckRecorder.class) {
            LeakEntry entry = (LeakEntry) entries.get(key);
            if (entry == null) {
                // New keys beyond 1000 are dropped, with a log line, until process empties the
                // table; repeats of keys already present still count.
                if (entries.size() >= 1000) {
                    Logger.info("I001", "ObjectErrors size is reached.(1000)", 60);
                    return;
                }
                entries.put(key, new LeakEntry(vo.errorType, vo.txid, vo.serviceHash, 1, vo.className, vo.stack));
            } else {
                entry.incrementCount();
            }
        }
    }

    private static void sendEachLeak(LeakCheckObject vo) {
        if (ConfigCache.getBoolean("each_send_for_leak_object")) {
            StringBuilder sb = new StringBuilder();

            sb.append("JDBC NOT CLOSE : ");
            sb.append(vo.className).append("\r\n\r\n");
            sb.append(ThreadStack.toString(vo.stack));

            String text = sb.toString();
            int hash = HashUtil.hash(text);
            AgentText.addError(hash, text);
            
            ShortRecordSender.sendRecord(vo.errorType, hash, vo.txid, vo.serviceHash);
        }
    }
    private static long key(short type, int serviceHash) {
        long masked = 4294967295L;
        // Packs type into the high 32 bits and serviceHash into the low 32; the mask stops a
        // negative hash from sign-extending over the type. E.g. type 2 with hash -1 gives
        // 0x2_FFFFFFFF, whereas unmasked the result would be -1.
        return (long) type << 32 | ((long)serviceHash & masked);
    }
    public boolean prepare() {
        return true;
    }

    public void process(PerformanceData data) {
        if (entries.isEmpty()) {
            return;
        }
        LongKeyHashtable old;
        // Swapping in a fresh table under the lock lets new reports keep arriving while the old
        // table is read without holding the lock.
        synchronized (LeakCheckRecorder.class) {
            old = entries;
            entries = new LongKeyHashtable();
        }

        StringBuilder sb = new StringBuilder();

        Enumeration en = old.elements();
        while (en.hasMoreElements()) {
            // The builder is reused across entries, so it is cleared before each entry's text.
            sb.delete(0, sb.length());

            LeakEntry entry = (LeakEntry) en.nextElement();
            sb.append("JDBC NOT CLOSE : ");
            sb.append(entry.getClassName());
            sb.append(" count = ").append(entry.getCount()).append("\r\n\r\n");
            sb.append(entry.getStackTraceText());

            sendEntry(entry, sb.toString());
        }
    }
    private void sendEntry(LeakEntry entry, String text) {
        // The text's hash links the short record to the text registered with AgentText.
        int hash = HashUtil.hash(text);
        AgentText.addError(hash, text);
        ShortRecordSender.sendRecord(entry.getErrorType(), hash, entry.getTxid(), entry.getServiceHash());
    }
    
    public int interval() {
        return 1;
    }
}
