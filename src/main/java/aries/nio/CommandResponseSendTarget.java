/*
 * Sends the response to one command received from the peer.
 */
package aries.nio;

import aries.net.CommandResponse;

public interface CommandResponseSendTarget {
	void enque(CommandResponse response);
}
