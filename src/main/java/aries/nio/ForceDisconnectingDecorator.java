/*
 * Puts a watchdog around each connection of the inner protocol. One ConnectionTimer, shared by all
 * connections of the wrapper, runs a per-connection check comparing the time since the last
 * received bytes with the provider's current time-out. Each receive resets the mark before the
 * bytes go inward. The close removes the check from the timer before the inner handler is told.
 */
package aries.nio;

import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;
import aries.util.Mark;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Closes a connection, with the given reason, once nothing was received from the peer for the
 * provider's time-out. Checked every checkPeriod ms.
 */
public class ForceDisconnectingDecorator {

	public static ByteArrayExchangingProtocol wrap(final ByteArrayExchangingProtocol inner, final TimeoutProvider timeout, long checkPeriod,
			ManagedScheduler scheduler, Executor executor, final ElapsedTimeCalculator timeCalculator, final String reason) {
		final ConnectionTimer timer = new ConnectionTimer(scheduler, executor, checkPeriod);
		return new ByteArrayExchangingProtocol() {
			public ByteExchangeHandler handleNewConnection(final ConnectionHandle connection, Runnable writeRequester) {
				final ByteExchangeHandler innerHandler = inner.handleNewConnection(connection, writeRequester);
				// The mark starts at creation, so a peer that never sends anything is also closed
				// once the time-out passes.
				final AtomicReference<Mark> lastReceived = new AtomicReference<Mark>(timeCalculator.getCurrentMark());
				final Runnable check = new Runnable() {
					public void run() {
						if (lastReceived.get().getDuration() > timeout.getTimeout()) {
							connection.requestToClose(reason);
						}
					}
				};
				timer.add(check);
				return new ByteExchangeHandler() {
					public void handleReceived(byte[] buf, int offset, int length) {
						lastReceived.set(timeCalculator.getCurrentMark());
						innerHandler.handleReceived(buf, offset, length);
					}

					public byte[] extractPendingBytes() {
						return innerHandler.extractPendingBytes();
					}

					public void handleClosed() {
						timer.remove(check);
						innerHandler.handleClosed();
					}
				};
			}
		};
	}
}
