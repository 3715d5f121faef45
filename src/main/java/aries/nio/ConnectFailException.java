package aries.nio;

/**
 * The connection to the peer could not be established.
 */
public class ConnectFailException extends Exception {

	public ConnectFailException(String message) {
		super(message);
	}
}
