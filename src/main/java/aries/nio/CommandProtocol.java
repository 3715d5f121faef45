package aries.nio;

/**
 * The command level of the data server protocol. Called once per connection, after the
 * connection's face exchange; returns the handler for the peer's requests.
 */
public interface CommandProtocol {
	CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(ConnectionHandle connection, CommandRequestSendTarget requestSender);
}
