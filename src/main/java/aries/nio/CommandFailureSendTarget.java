/*
 * Answers one received command with a failure instead of a response.
 */
package aries.nio;

public interface CommandFailureSendTarget {
	void enqueNotAvailableKey();

	void enqueInternalError();
}
