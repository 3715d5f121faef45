/*
 * Handles one request body; id is its wire id, and responseSender answers it.
 */
package aries.nio;

public interface ByteArrayRequestReceiveHandler {
	void handle(byte[] request, int id, ByteArrayResponseSendTarget responseSender);
}
