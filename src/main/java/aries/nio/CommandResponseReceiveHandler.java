/*
 * Receives the response to one command this side sent.
 */
package aries.nio;

import aries.net.CommandResponse;

public interface CommandResponseReceiveHandler {
	void handle(CommandResponse response);
}
