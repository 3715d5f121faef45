/*
 * Receives the whole messages of one connection, then one call when it closes.
 */
package aries.nio;

public interface ByteArrayReceiveHandler {
	void handleReceived(byte[] message);

	void handleClosed();
}
