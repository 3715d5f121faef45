/*
 * Sleeps without throwing; an interrupt ends the sleep early and is kept on the thread.
 */
package aries.util;

public class RUNCTR {
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
