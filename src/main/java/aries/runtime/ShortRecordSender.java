/*
 * Encodes a kind, name hash, thread id and elapsed time with MessageCodec and sends them as data
 * id 14 at LOSABLE_LOW priority, without checking the result.
 */
package aries.runtime;

import aries.base.AgentSendPriority;
import aries.runtime.recorder.dump.MessageCodec;
import aries.util.ImmutableByteArray;

public class ShortRecordSender {
    private ShortRecordSender() {

    }

    public static void sendRecord(short pKind, int pNameHash, long pThreadId, int pElapsedTime) {
        ImmutableByteArray record = MessageCodec.encode(pKind, pNameHash, pThreadId, pElapsedTime);
        RawDataSender.send(AgentSendPriority.LOSABLE_LOW, 14, record);
    }
}
