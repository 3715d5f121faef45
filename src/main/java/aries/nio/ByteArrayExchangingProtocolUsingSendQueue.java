package aries.nio;

/**
 * A protocol over whole messages of any size, sent through a priority send queue.
 */
public interface ByteArrayExchangingProtocolUsingSendQueue {
	ByteArrayReceiveHandler handleNewConnection(ConnectionHandle connection, ByteArraySendTarget sender);
}
