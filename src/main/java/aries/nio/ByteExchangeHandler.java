package aries.nio;

/**
 * Per-connection side of a byte stream or byte array protocol. The transport calls
 * handleReceived on its reader thread, and extractPendingBytes on its writer thread after the
 * protocol asked for writing, until it returns null. handleClosed is called once.
 * On the stream level the received bytes are any chunk of the stream; on the array level
 * they are one whole array.
 */
public interface ByteExchangeHandler {
	void handleReceived(byte[] buf, int offset, int length);

	byte[] extractPendingBytes();

	void handleClosed();
}
