/*
 * Serializes a record with toBytes and enqueues it through AgentDataSenderKeeper. Any exception,
 * including one from toBytes, is logged and returned as false.
 */
package aries.runtime;

import aries.base.AgentDataSenderKeeper;
import aries.base.AgentSendPriority;
import aries.base.log.Logger;
import aries.lang.record.IRecord;

public class RecordSender {
    private RecordSender() {

    }

    public static void send(AgentSendPriority pPriority, IRecord pRecord) {
        sendRecordAndGetResult(pPriority, pRecord);
    }

    public static boolean sendRecordAndGetResult(AgentSendPriority pPriority, IRecord pRecord) {
        try {
            return AgentDataSenderKeeper.enqueueSendingRecordAndGetResult(pPriority, pRecord.toBytes());
        }
        catch (Exception ex) {
            Logger.info("I013", ex);
            return false;
        }
    }
}
