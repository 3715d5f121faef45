/*
 * Encodes a TransactionData with MessageCodec and passes it to RawDataSender at LOSABLE_LOW
 * priority with 6 as the type argument. It calls sendRaw instead of send when
 * send_transaction_in_application_thread is true.
 */
package aries.runtime.tracer.http;

import aries.base.AgentSendPriority;
import aries.base.config.ConfigCache;
import aries.runtime.RawDataSender;
import aries.runtime.recorder.dump.MessageCodec;
import aries.util.ImmutableByteArray;

class TransactionSender {

    static void send(TransactionData transactionData) {
        final boolean sendInApplicationThread = ConfigCache.getBoolean("send_transaction_in_application_thread");
        final ImmutableByteArray bytes = MessageCodec.encode(transactionData);
        if (!sendInApplicationThread) {
            RawDataSender.send(AgentSendPriority.LOSABLE_LOW, 6, bytes);
        } else {
            RawDataSender.sendRaw(AgentSendPriority.LOSABLE_LOW, 6, bytes);
        }
    }
}
