package aries.nio;

/**
 * Creates the send queue of one connection.
 */
public interface SendQueueManagerFactory {
	SendQueueManager create();
}
