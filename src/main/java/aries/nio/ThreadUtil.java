package aries.nio;

public class ThreadUtil {

	/**
	 * Sleeps without a checked exception; an interrupt ends the sleep and stays set on the thread.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
