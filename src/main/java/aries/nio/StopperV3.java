package aries.nio;

/**
 * Asked periodically by a running connection; once it answers true the connection is closed.
 */
public interface StopperV3 {
	boolean isRequested();
}
