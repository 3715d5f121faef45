package aries.nio;

import aries.util.ImmutableByteArray;

/**
 * The send queue of one connection. takeNewData gets all parts of one message at once, from
 * any thread; the connection's writer takes parts one by one, in the order the manager chooses.
 */
public interface SendQueueManager {
	void takeNewData(Object priority, int sequence, ImmutableByteArray[] parts, ConnectionHandle connection);

	boolean hasPending();

	/**
	 * @return the next part, or null when nothing is pending
	 */
	SequenceAndPart extractPendingPart();
}
