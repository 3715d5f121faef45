package aries.nio;

/**
 * A protocol over whole byte arrays (the frames of ByteArrayToStreamAdapter).
 */
public interface ByteArrayExchangingProtocol {
	ByteExchangeHandler handleNewConnection(ConnectionHandle connection, Runnable writeRequester);
}
