package aries.nio;

/**
 * Queues one message of any size for sending, with the send queue's priority object.
 */
public interface ByteArraySendTarget {
	void send(Object priority, byte[] message);
}
