/*
 * Queues or sends byte data with an AgentSendPriority; AgentDataSenderKeeper forwards to the one
 * implementation it holds.
 */
package aries.base;

public interface IAgentDataSender {

	boolean enqueueSendingRecordAndGetResult(AgentSendPriority priority, byte[] record);

	boolean enqueueSendingRawDataAndGetResult(AgentSendPriority priority, byte[] data);

	void sendRawData(AgentSendPriority priority, byte[] data);
}
