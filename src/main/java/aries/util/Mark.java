/*
 * A moment taken from an ElapsedTimeCalculator.
 */
package aries.util;

public interface Mark {
	/**
	 * Milliseconds from this moment to the calculator's current time.
	 */
	long getDuration();
}
