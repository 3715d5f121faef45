package aries.nio;

import aries.net.CommandRequest;

public interface CommandRequestSendTarget {
	/**
	 * Sends a request without blocking, from any thread. timeoutMillis 0 waits until the
	 * connection closes. Exactly one handler method is called later: a response, a time-out,
	 * the close of the connection (also when it is already closed), or a failure the peer sent.
	 */
	void enque(Object priority, CommandRequest request, long timeoutMillis, CommandResponseReceiveHandler responseHandler, RequestFailHandler failHandler, CommandFailureReceiveHandler failureHandler);
}
