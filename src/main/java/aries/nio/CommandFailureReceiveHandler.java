package aries.nio;

/**
 * Failures the peer answered instead of a response.
 */
public abstract class CommandFailureReceiveHandler {
	public abstract void handleNotAvailableKey();

	public abstract void handleInternalError();

	public void handleInvalidSessionStatus() {
	}
}
