package aries.nio;

/**
 * Local failures of a request: no answer in time, or the connection closed first.
 */
public interface RequestFailHandler {
	void handleTimeOut();

	void handleClosed();
}
