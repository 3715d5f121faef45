package aries.nio;

public interface ByteArrayRequestSendTarget {
	/**
	 * Sends a request; timeoutMillis 0 waits for the answer until the connection closes.
	 * Exactly one call of the handler follows.
	 */
	void enque(Object priority, byte[] request, long timeoutMillis, ByteArrayResponseReceiveHandler handler);
}
