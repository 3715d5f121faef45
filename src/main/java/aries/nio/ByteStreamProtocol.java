package aries.nio;

/**
 * A protocol over a byte stream. One instance serves any number of connections, one after
 * another or at once: all per-connection state lives in the handler it returns.
 * writeRequester, when run, makes the transport call extractPendingBytes.
 */
public interface ByteStreamProtocol {
	ByteExchangeHandler handleNewConnection(ConnectionHandle connection, Runnable writeRequester);
}
