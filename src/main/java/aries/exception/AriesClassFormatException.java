/*
 * A class, method or type description that cannot be parsed.
 */
package aries.exception;

public class AriesClassFormatException extends RuntimeException {

	public AriesClassFormatException(String message) {
		super(message);
	}
}
