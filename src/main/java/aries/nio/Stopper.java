package aries.nio;

/**
 * A stop flag that one thread sets and others poll.
 */
public class Stopper implements StopperV3 {
	private volatile boolean requested = false;

	public void request() {
		requested = true;
	}

	public boolean isRequested() {
		return requested;
	}
}
