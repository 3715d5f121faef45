/*
 * Puts a data id in front of a payload and hands the combined bytes to AgentDataSenderKeeper,
 * either queued with a success result or sent directly. Exceptions from the keeper are logged at
 * info level and never reach the caller.
 */
package aries.runtime;

import aries.base.AgentDataSenderKeeper;
import aries.base.AgentSendPriority;
import aries.base.log.Logger;
import aries.util.BytesFromImmutableByteArray;
import aries.util.ImmutableByteArray;
import aries.util.Int32Marshaller;
import aries.util.MergedImmutableByteArray;

public class RawDataSender {
    public static void send(AgentSendPriority pPriority, int pDataId, ImmutableByteArray pData) {
        // Same as sendAndGetResult with the result dropped.
        sendAndGetResult(pPriority, pDataId, pData);
    }

    public static boolean sendAndGetResult(AgentSendPriority pPriority, int pDataId, ImmutableByteArray pData) {
        final byte[] bytes = buildPayload(pDataId, pData);
        try {
            return AgentDataSenderKeeper.enqueueSendingRawDataAndGetResult(pPriority, bytes);
        }
        catch (Exception ex) {
            Logger.info("I013", ex);
            return false;
        }
    }

    /**
     * Uses sendRawData instead of the enqueue path, so there is no result; a failure is only
     * logged.
     */
    public static void sendRaw(AgentSendPriority pPriority, int pDataId, ImmutableByteArray pData) {
        final byte[] bytes = buildPayload(pDataId, pData);
        try {
            AgentDataSenderKeeper.sendRawData(pPriority, bytes);
        }
        catch (Exception ex) {
            Logger.info("I013", ex);
        }
    }

    /**
     * Marshals the id as a header, merges it with the data and flattens the result into one byte
     * array.
     */
    private static byte[] buildPayload(int pDataId, ImmutableByteArray pData){
        final ImmutableByteArray header = Int32Marshaller.marshall(pDataId);
        final ImmutableByteArray dataid = MergedImmutableByteArray.create(header, pData);
        return BytesFromImmutableByteArray.create(dataid);
    }
}
