/*
 * Adds keep-alives to each connection of the inner protocol. A shared timer sets a per-connection
 * due flag and requests a write, and the next extractPendingBytes returns the empty array ahead of
 * the inner handler's bytes. Incoming arrays of length zero are taken as keep-alives and never
 * reach the inner handler.
 */
package aries.nio;

import aries.util.ManagedScheduler;

import java.util.concurrent.Executor;

/**
 * Sends a keep-alive, an empty array, every period ms, so that the peer always receives
 * something; received keep-alives are dropped here.
 */
public class KeepAliveSignallingDecorator {
	private static final byte[] KEEP_ALIVE = new byte[0];

	public static ByteArrayExchangingProtocol wrap(final ByteArrayExchangingProtocol inner, long period, ManagedScheduler scheduler, Executor executor) {
		final ConnectionTimer timer = new ConnectionTimer(scheduler, executor, period);
		return new ByteArrayExchangingProtocol() {
			public ByteExchangeHandler handleNewConnection(ConnectionHandle connection, final Runnable writeRequester) {
				final ByteExchangeHandler innerHandler = inner.handleNewConnection(connection, writeRequester);
				// A one-element array that is both the due flag and the lock shared by the timer
				// task and the writer.
				final boolean[] due = new boolean[] { false };
				final Runnable signal = new Runnable() {
					public void run() {
						synchronized (due) {
							due[0] = true;
						}
						writeRequester.run();
					}
				};
				timer.add(signal);
				return new ByteExchangeHandler() {
					public void handleReceived(byte[] buf, int offset, int length) {
						if (length > 0) {
							innerHandler.handleReceived(buf, offset, length);
						}
					}

					public byte[] extractPendingBytes() {
						synchronized (due) {
							if (due[0]) {
								due[0] = false;
								return KEEP_ALIVE;
							}
						}
						return innerHandler.extractPendingBytes();
					}

					public void handleClosed() {
						timer.remove(signal);
						innerHandler.handleClosed();
					}
				};
			}
		};
	}
}
