package aries.nio;

import aries.net.CommandRequest;

public interface CommandRequestReceiveHandler {
	/**
	 * Called on the connection's reader thread; answer through one of the targets, once, from
	 * any thread.
	 */
	void handle(CommandRequest request, int id, CommandResponseSendTarget responseSender, CommandFailureSendTarget failureSender);
}
