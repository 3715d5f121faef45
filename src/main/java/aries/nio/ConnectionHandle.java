package aries.nio;

/**
 * One live connection as the protocol layers see it. requestToClose may be called from any
 * thread, any number of times; the first reason is kept.
 */
public interface ConnectionHandle {
	ConnectionInfo getConnectionInfo();

	void requestToClose(String reason);

	boolean isConnected();

	String getCloseReasonOrNull();
}
