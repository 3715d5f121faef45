/*
 * Holds one static IAgentDataSender and forwards sends to it. Until set gives a non-null sender,
 * the enqueue methods return false and sendRawData does nothing.
 */
package aries.base;

/**
 * Holds the data sender of the control module for the runtime module.
 */
public class AgentDataSenderKeeper {

	private static volatile IAgentDataSender sender;

	public static void set(IAgentDataSender s) {
		sender = s;
	}

	public static boolean enqueueSendingRecordAndGetResult(AgentSendPriority priority, byte[] record) {
		// The volatile field is read once, so the null check and the call use the same sender even
		// if set runs concurrently.
		IAgentDataSender s = sender;
		return s != null && s.enqueueSendingRecordAndGetResult(priority, record);
	}

	public static boolean enqueueSendingRawDataAndGetResult(AgentSendPriority priority, byte[] data) {
		IAgentDataSender s = sender;
		return s != null && s.enqueueSendingRawDataAndGetResult(priority, data);
	}

	public static void sendRawData(AgentSendPriority priority, byte[] data) {
		IAgentDataSender s = sender;
		if (s != null)
			s.sendRawData(priority, data);
	}
}
