/*
 * Builds requests and responses on top of a protocol of whole messages sent through a send queue.
 * Each connection keeps a concurrent map of pending requests keyed by id, an id counter and a
 * closed flag, and registers a time-out check on a timer shared by all connections of this wrap
 * call. A request is recorded in the map before it is sent; a received answer, the time-out check
 * and the close each remove the entry first and call its handler only when the removal succeeded,
 * so each request gets exactly one handler call. Received requests go to the inner handler with a
 * responder bound to their id.
 */
package aries.nio;

import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;
import aries.util.Mark;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests and responses over messages. Each message is: 1 kind byte, the 4-byte big-endian
 * request id, then the body. A request gets a new id from its sender; the answer carries the
 * same id and is a response or one of three failures. Requests without an answer within their
 * time-out fail locally (checked every checkPeriod ms); all unanswered requests fail when the
 * connection closes. Answers are sent with the given priority.
 */
public class ByteArrayRespondingToExchangingAdapter {
	public static final byte KIND_REQUEST = 1;
	public static final byte KIND_RESPONSE = 2;
	public static final byte FAIL_NOT_AVAILABLE_KEY = 3;
	public static final byte FAIL_INTERNAL_ERROR = 4;
	public static final byte FAIL_INVALID_SESSION_STATUS = 5;
	/** local failures: never on the wire */
	public static final byte LOCAL_TIME_OUT = -1;
	public static final byte LOCAL_CLOSED = -2;

	private static class Pending {
		final ByteArrayResponseReceiveHandler handler;
		final long timeout;
		final Mark start;

		Pending(ByteArrayResponseReceiveHandler handler, long timeout, Mark start) {
			this.handler = handler;
			this.timeout = timeout;
			this.start = start;
		}
	}

	public static ByteArrayExchangingProtocolUsingSendQueue wrap(final ByteArrayRespondingProtocol inner, ManagedScheduler scheduler, Executor executor,
			final Object responsePriority, final ElapsedTimeCalculator timeCalculator, long checkPeriod) {
		// Created once per wrap, so every connection of the returned protocol shares one repeated
		// job.
		final ConnectionTimer timer = new ConnectionTimer(scheduler, executor, checkPeriod);
		return new ByteArrayExchangingProtocolUsingSendQueue() {
			public ByteArrayReceiveHandler handleNewConnection(final ConnectionHandle connection, final ByteArraySendTarget sender) {
				final Map pending = new ConcurrentHashMap();
				final AtomicInteger ids = new AtomicInteger();
				final boolean[] closed = new boolean[] { false };
				final Runnable check = new Runnable() {
					public void run() {
						for (Iterator it = pending.entrySet().iterator(); it.hasNext();) {
							Map.Entry e = (Map.Entry) it.next();
							Pending p = (Pending) e.getValue();
							// A timeout of 0 never expires. The remove must succeed before the
							// handler runs, so an answer or close racing with this check cannot
							// cause a second call; for example timeout 500 with 600 ms elapsed
							// gives 600 >= 500 and LOCAL_TIME_OUT.
							if (p.timeout > 0 && p.start.getDuration() >= p.timeout && pending.remove(e.getKey()) != null) {
								p.handler.handleFailure(LOCAL_TIME_OUT);
							}
						}
					}
				};
				timer.add(check);
				final ByteArrayRequestReceiveHandler innerHandler = inner.handleNewConnection(connection, new ByteArrayRequestSendTarget() {
					public void enque(Object priority, byte[] request, long timeoutMillis, ByteArrayResponseReceiveHandler handler) {
						Integer id = Integer.valueOf(ids.incrementAndGet());
						// Recorded before sending, so an answer arriving at once on the reader
						// thread finds its entry.
						pending.put(id, new Pending(handler, timeoutMillis, timeCalculator.getCurrentMark()));
						// The lock orders this check against handleClosed: either the send happens
						// before closed is set, and the close then fails the entry, or closed is
						// already true and the request fails itself below.
						synchronized (closed) {
							if (!closed[0]) {
								sender.send(priority, message(KIND_REQUEST, id.intValue(), request));
								return;
							}
						}
						// handleClosed may already have drained this entry; the remove keeps the
						// handler to one call.
						if (pending.remove(id) != null) {
							handler.handleFailure(LOCAL_CLOSED);
						}
					}
				});
				return new ByteArrayReceiveHandler() {
					public void handleReceived(byte[] message) {
						if (message.length < 5) {
							connection.requestToClose("Invalid message size (" + message.length + ")");
							return;
						}
						byte kind = message[0];
						// Big-endian id: bytes 00 00 01 02 give 258.
						final int id = ((message[1] & 0xff) << 24) | ((message[2] & 0xff) << 16) | ((message[3] & 0xff) << 8) | (message[4] & 0xff);
						byte[] body = new byte[message.length - 5];
						System.arraycopy(message, 5, body, 0, body.length);
						if (kind == KIND_REQUEST) {
							innerHandler.handle(body, id, new ByteArrayResponseSendTarget() {
								public void enqueResponse(byte[] response) {
									sender.send(responsePriority, message(KIND_RESPONSE, id, response));
								}

								public void enqueFailure(byte failure) {
									// A failure travels as its code in the kind byte with an empty
									// body, so the receiver checks the kind against the three
									// FAIL_ codes.
									sender.send(responsePriority, message(failure, id, new byte[0]));
								}
							});
							return;
						}
						if (kind != KIND_RESPONSE && kind != FAIL_NOT_AVAILABLE_KEY && kind != FAIL_INTERNAL_ERROR && kind != FAIL_INVALID_SESSION_STATUS) {
							connection.requestToClose("Invalid message kind (" + kind + ")");
							return;
						}
						Pending p = (Pending) pending.remove(Integer.valueOf(id));
						if (p == null) {
							return; // timed out before
						}
						if (kind == KIND_RESPONSE) {
							p.handler.handleResponse(body);
						} else {
							p.handler.handleFailure(kind);
						}
					}

					public void handleClosed() {
						// The check is removed first, then the flag is set under the lock so no
						// new request is sent, then every remaining entry is failed with
						// LOCAL_CLOSED.
						timer.remove(check);
						synchronized (closed) {
							closed[0] = true;
						}
						for (Iterator it = pending.keySet().iterator(); it.hasNext();) {
							Pending p = (Pending) pending.remove(it.next());
							if (p != null) {
								p.handler.handleFailure(LOCAL_CLOSED);
							}
						}
					}
				};
			}
		};
	}

	/**
	 * Example: kind 2, id 258 and body {7} give 02 00 00 01 02 07.
	 */
	static byte[] message(byte kind, int id, byte[] body) {
		byte[] m = new byte[5 + body.length];
		m[0] = kind;
		m[1] = (byte) (id >>> 24);
		m[2] = (byte) (id >>> 16);
		m[3] = (byte) (id >>> 8);
		m[4] = (byte) id;
		System.arraycopy(body, 0, m, 5, body.length);
		return m;
	}
}
