package aries.nio;

/**
 * Gives the current time-out in milliseconds; asked again at every check.
 */
public interface TimeoutProvider {
	long getTimeout();
}
