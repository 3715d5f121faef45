/*
 * Adapts a protocol that sends whole messages of any size through a send queue onto a protocol of
 * whole arrays, by cutting outgoing messages into headed parts and joining incoming parts again.
 * For each connection, send numbers the message from a per-connection counter, builds all its
 * parts at once, hands them to the connection's queue and wakes the transport writer, which then
 * pulls one part per extractPendingBytes call. Incoming parts are collected per sequence until the
 * part flagged last arrives, and the joined message goes to the inner handler.
 */
package aries.nio;

import aries.util.ImmutableByteArray;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Splits each message into parts of at most partSize bytes and puts them into the
 * connection's send queue, which decides the order (parts of different messages may
 * interleave). Each part on the wire is: 4-byte big-endian message sequence, 1 byte that is 1
 * on the last part of the message and 0 otherwise, then the part's bytes. The receiver joins
 * the parts by sequence.
 */
public class ArrayPartitioningAdapterWithManagingSendQueue {
	static final int HEADER_SIZE = 5;

	public static ByteArrayExchangingProtocol wrap(final ByteArrayExchangingProtocolUsingSendQueue inner, final int partSize, final SendQueueManagerFactory factory) {
		return new ByteArrayExchangingProtocol() {
			public ByteExchangeHandler handleNewConnection(final ConnectionHandle connection, final Runnable writeRequester) {
				final SendQueueManager queue = factory.create();
				final AtomicInteger sequences = new AtomicInteger();
				final ByteArrayReceiveHandler innerHandler = inner.handleNewConnection(connection, new ByteArraySendTarget() {
					public void send(Object priority, byte[] message) {
						int sequence = sequences.incrementAndGet();
						// Ceiling division, kept at least 1 so an empty message still travels as
						// one header-only part: partSize 100 and 250 bytes give (250 + 99) / 100 =
						// 3 parts of 100, 100 and 50 bytes; 0 bytes give max(1, 0) = 1 part of
						// length min(100, 0) = 0.
						int count = Math.max(1, (message.length + partSize - 1) / partSize);
						ImmutableByteArray[] parts = new ImmutableByteArray[count];
						for (int i = 0; i < count; i++) {
							int offset = i * partSize;
							int length = Math.min(partSize, message.length - offset);
							byte[] part = new byte[HEADER_SIZE + length];
							part[0] = (byte) (sequence >>> 24);
							part[1] = (byte) (sequence >>> 16);
							part[2] = (byte) (sequence >>> 8);
							part[3] = (byte) sequence;
							// The flag replaces a length field: the receiver knows a message is
							// complete only from this byte.
							part[4] = (byte) (i == count - 1 ? 1 : 0);
							System.arraycopy(message, offset, part, HEADER_SIZE, length);
							parts[i] = new FlattenImmutableByteArray(part);
						}
						queue.takeNewData(priority, sequence, parts, connection);
						// Makes the transport call extractPendingBytes, which drains the parts
						// just queued.
						writeRequester.run();
					}
				});
				return new ByteExchangeHandler() {
					// Unfinished messages by sequence; used only in handleReceived, which the
					// transport calls on its one reader thread, so the plain HashMap is not shared
					// between threads.
					private final Map assembling = new HashMap();

					public void handleReceived(byte[] buf, int offset, int length) {
						if (length < HEADER_SIZE) {
							connection.requestToClose("Invalid part size (" + length + ")");
							return;
						}
						Integer sequence = Integer.valueOf(((buf[offset] & 0xff) << 24) | ((buf[offset + 1] & 0xff) << 16) | ((buf[offset + 2] & 0xff) << 8) | (buf[offset + 3] & 0xff));
						boolean last = buf[offset + 4] != 0;
						ByteArrayOutputStream message = (ByteArrayOutputStream) assembling.remove(sequence);
						// A message that fits in one part is delivered directly, without a buffer
						// or a map entry.
						if (last && message == null) {
							byte[] whole = new byte[length - HEADER_SIZE];
							System.arraycopy(buf, offset + HEADER_SIZE, whole, 0, whole.length);
							innerHandler.handleReceived(whole);
							return;
						}
						if (message == null) {
							message = new ByteArrayOutputStream();
						}
						message.write(buf, offset + HEADER_SIZE, length - HEADER_SIZE);
						if (last) {
							innerHandler.handleReceived(message.toByteArray());
						} else {
							// Put back, since the remove above took the partial message out of the
							// map.
							assembling.put(sequence, message);
						}
					}

					public byte[] extractPendingBytes() {
						if (!queue.hasPending()) {
							return null;
						}
						SequenceAndPart part = queue.extractPendingPart();
						// One part per call; the transport keeps calling until null, so a queue
						// holding several parts is drained over several calls.
						return part == null ? null : FlattenImmutableByteArray.toBytes(part.part);
					}

					public void handleClosed() {
						innerHandler.handleClosed();
					}
				};
			}
		};
	}
}
