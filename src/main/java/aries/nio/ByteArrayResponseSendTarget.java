package aries.nio;

/**
 * Answers one received request, once, from any thread.
 */
public interface ByteArrayResponseSendTarget {
	void enqueResponse(byte[] response);

	void enqueFailure(byte failure);
}
