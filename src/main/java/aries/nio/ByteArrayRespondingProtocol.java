package aries.nio;

/**
 * A request/response protocol over byte arrays; both sides may send requests.
 */
public interface ByteArrayRespondingProtocol {
	ByteArrayRequestReceiveHandler handleNewConnection(ConnectionHandle connection, ByteArrayRequestSendTarget requestSender);
}
